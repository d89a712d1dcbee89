/*
 * Collects the string keys of request and response fields in one place, one constant per key, so
 * code can refer to a field name instead of repeating its text. MvConfig extends this interface,
 * so any type implementing MvConfig, DataMedia among them, sees every key unqualified. There is no
 * behaviour here; each value is just the text it holds.
 */
package com.nordalio.vrowser.Model;

/**
 * Fields of an interface are implicitly public, static and final, so these cannot be reassigned
 * even without the final keyword, and writing public static adds nothing.
 */
public interface HttpKeyValue {

    /**
     * Entries are sorted by constant name in character order, with S before the underscore, which
     * is why CONTENTS precedes CONTENT_TYPE; two fields with one name would not compile, and the
     * ordering makes a near-duplicate easy to spot.
     */
    public static String ACCESS_TOKEN = "access_token";
    public static String ACTION = "action";
    public static String AGE = "age";
    public static String AMOUNT = "amount";
    public static String ANSWER = "answer";
    public static String APPEARANCE = "appearance";
    public static String ASSETS = "assets";
    public static String AUTHENTICATOR = "authenticator";
    public static String AUTHOR = "author";
    public static String BANNER = "banner";
    public static String BEDTIME = "bedtime";
    public static String BIRTH = "birth";
    public static String BLOOD_ABO = "blood_abo";
    public static String BMI = "bmi";
    public static String BP_DIASTOLIC = "bp_diastolic";
    public static String BP_SYSTOLIC = "bp_systolic";
    public static String CANCEL_REASON_ID = "cancel_reason_id";
    public static String CATEGORY = "category";
    public static String CAUSE_ID = "cause_id";
    public static String CAUTION = "caution";
    public static String CHRONIC_DISEASES = "chronic_diseases";
    /**
     * The plural _IDS keys here and below (chronic_disease_ids, dose_timing_ids, side_effect_ids,
     * with_ids) differ from nearby keys such as chronic_diseases and drug_id only in their
     * endings, so check the exact spelling when picking one.
     */
    public static String CHRONIC_DISEASE_IDS = "chronic_disease_ids";
    public static String CLASS_NAME = "class_name";
    public static String CLIENT_VERSION = "client_version";
    public static String CODE = "code";
    public static String COMMON_SIDE_EFFECTS = "common_side_effects";
    public static String COMPLETED_AT = "completed_at";
    public static String COMPOUNDED_AT = "compounded_at";
    public static String CONTENT = "content";
    public static String CONTENTS = "contents";
    public static String CONTENT_TYPE = "content_type";
    public static String COUNT = "count";
    public static String COUNTRY = "country";
    /**
     * The values created_at, title, author, description, running_time, recorded_location,
     * recorded_at, length, banner and id are spelled exactly like DataMedia's fields, so renaming
     * one side should be mirrored on the other to keep them matching.
     */
    public static String CREATED_AT = "created_at";
    public static String DAILY_ONCE = "daily_once";
    public static String DAYS = "days";
    public static String DEALER_NAME = "dealer_name";
    public static String DESCRIPTION = "description";
    public static String DETAIL = "detail";
    public static String DETAIL_IMAGE = "detail_image";
    public static String DISAPPEARED_AT = "disappeared_at";
    /**
     * DO is a legal identifier because Java keywords are lowercase; its value is the lowercase
     * word do.
     */
    public static String DO = "do";
    public static String DOSAGES = "dosages";
    public static String DOSE_ALERT_ENABLED = "dose_alert_enabled";
    public static String DOSE_GUIDE = "dose_guide";
    public static String DOSE_PER_DAY = "dose_per_day";
    public static String DOSE_TIMING_IDS = "dose_timing_ids";
    public static String DRPILL = "drpill";
    public static String DRUGS = "drugs";
    public static String DRUG_ID = "drug_id";
    public static String DRUG_NAME = "drug_name";
    public static String EDI_CODE = "edi_code";
    public static String EFFECT = "effect";
    public static String EMAIL = "email";
    public static String EMAIL_VERIFIED = "email_verified";
    public static String ENABLE_NOTIFICATIONS = "enable_notifications";
    /**
     * One of only two values here written with capitals, the other being NEW_RELEASES; ETag is the
     * standard spelling of the HTTP header, and String comparison is case-sensitive, so lowering
     * it would stop an exact match.
     */
    public static String ETAG = "ETag";
    public static String EVENING = "evening";
    public static String EXPIRE_AMOUNT = "expire_amount";
    public static String EXPLANATION = "explanation";
    public static String EXTRA_DESC = "extra_desc";
    public static String FACE_ICON = "face_icon";
    public static String FOREIGN_ID = "foreign_id";
    public static String FREE_TIME = "free_time";
    public static String HEADER_IMAGE = "header_image";
    public static String HEALTH_ZINE = "health_zine";
    public static String HEIGHT = "height";
    public static String HOSPITAL_ID = "hospital_id";
    public static String HOSPITAL_NAME = "hospital_name";
    public static String ICON_ID = "icon_id";
    /**
     * In DataMedia, which inherits this key, ID (the key text) and id (the field) differ only in
     * case.
     */
    public static String ID = "id";
    public static String INIT_TIMESTAMP = "init_timestamp";
    public static String INPUT_METHOD = "input_method";
    public static String INSTRUCTIONS = "instructions";
    public static String INTERACTIONS = "interactions";
    public static String IS_CORRECT = "is_correct";
    public static String ITEMS = "items";
    public static String ITEM_ID = "item_id";
    public static String KAKAO = "kakao";
    public static String LENGTH = "length";
    public static String LICENSE_AGREED = "license_agreed";
    public static String LINK = "link";
    public static String LINK_CAPTION = "link_caption";
    public static String LIST = "list";
    public static String LOCATION = "location";
    public static String MATERIAL_NAME = "material_name";
    public static String MESSAGE = "message";
    public static String META = "meta";
    public static String MORNING = "morning";
    public static String NAME = "name";
    public static String NAME_EN = "name_en";
    public static String NEW_PASSWORD = "new_password";
    /**
     * Unlike its snake_case neighbours this value holds a space and capitals; an exact string
     * match against it needs the same form.
     */
    public static String NEW_RELEASES = "New Releases";
    public static String NICKNAME = "nickname";
    public static String NOON = "noon";
    public static String NOTICE = "notice";
    public static String OBSERVED_AT = "observed_at";
    public static String OFFSET = "offset";
    public static String OK = "ok";
    public static String PAGE = "page";
    public static String PAGE_SIZE = "page_size";
    public static String PASSWORD = "password";
    public static String PERSON_ID = "person_id";
    public static String PHARMACIST_NAME = "pharmacist_name";
    public static String PHARMACY_CONTACT = "pharmacy_contact";
    public static String PHARMACY_NAME = "pharmacy_name";
    public static String PHONE = "phone";
    public static String PLATFORM = "platform";
    public static String POSTED_AT = "posted_at";
    public static String PRESCRIPTIONS = "prescriptions";
    public static String PRESCRIPTION_CONFLICTS = "prescription_conflicts";
    public static String PRESCRIPTION_ID = "prescription_id";
    public static String PRICE = "price";
    public static String PRIVACY_ALLOWED = "privacy_allowed";
    public static String PROFILES = "profiles";
    public static String QUANTITY = "quantity";
    /**
     * The constant name and its value differ: the key text is the single letter q, so a text
     * search for query will not find it.
     */
    public static String QUERY = "q";
    public static String QUESTION = "question";
    public static String REASON = "reason";
    public static String REASON_ID = "reason_id";
    public static String RECORDED_AT = "recorded_at";
    public static String RECORDED_LOCATION = "recorded_location";
    public static String REGISTRATION_ID = "registration_id";
    public static String RESPONSE = "response";
    public static String REWARD_COIN = "reward_coin";
    public static String RUNNING_TIME = "running_time";
    public static String SEX = "sex";
    public static String SHARED_LINK = "shared_link";
    public static String SIDE_EFFECT_IDS = "side_effect_ids";
    public static String SIZE_STD = "size_std";
    public static String STARTED_AT = "started_at";
    public static String STATE = "state";
    public static String STATUS = "status";
    public static String SUBJECT = "subject";
    public static String SUBTITLE = "subtitle";
    public static String SUGGESTIONS = "suggestions";
    public static String SUGGESTION_ENABLED = "suggestion_enabled";
    public static String SYMPTOM = "symptom";
    public static String TIMESTAMP = "timestamp";
    public static String TITLE = "title";
    public static String TITLE_IMAGE = "title_image";
    public static String TODAY = "today";
    public static String TYPE = "type";
    public static String UPDATED_AT = "updated_at";
    public static String USER = "user";
    public static String WEIGHT = "weight";
    /**
     * Adding a key means adding a field in sorted position; because MvConfig inherits these names,
     * a new key must not share a name with a constant declared in MvConfig, where the inherited
     * one would be hidden.
     */
    public static String WITH_IDS = "with_ids";

}
