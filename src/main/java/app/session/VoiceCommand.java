/*
 * Drives voice control of the player. startRecognizer creates a fresh SpeechRecognizer whose
 * listener shows partial text, records the playback position when speech begins, and turns a final
 * result into a callback index plus a spoken number. The word tables do that: a mainWords row
 * picks the command, commandTable can redirect it by a second keyword, and subWords with
 * numberWords yield the number. Unmatched or missed speech posts a DelayedStartTask to listen
 * again, and every delayed task runs on handler, which stopRecognizer clears.
 */
package app.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.util.Pair;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.taldato.player.VrPlayer;
import app.headset.HeadsetVolumeHandler;
import app.vr.geometry.BaseControlView;
import kr.co.nordalio.taldato.utils.AcUtil;

public class VoiceCommand {
    public Context context;
    /**
     * Recreated by each startRecognizer call and set to null by stopRecognizer.
     */
    public SpeechRecognizer recognizer;
    /**
     * Carries every delayed task of this class; stopRecognizer removes all of its pending
     * callbacks, not only restarts.
     */
    public Handler handler;
    public VrPlayer player;
    public HeadsetVolumeHandler volumeHandler;
    public VoiceMatcher matcher;
    public TextView statusText;
    public BaseControlView overlayView;
    public VoiceCommandController uiManager;
    /**
     * Indexed by mainWords row, or by the override index from commandTable; onResults passes the
     * chosen one the spoken number.
     */
    public ArrayList<Callback2> callbacks;
    /**
     * Set in onBeginningOfSpeech, so seeks measure from when the user started talking rather than
     * from when the result arrived.
     */
    public long positionMs;
    /**
     * Volume level to apply on shutdown, or -1 for none. restoreSavedVolume resets it to -1 after
     * one use.
     */
    public int savedVolume = -1;

    /**
     * Each row is one command; onResults takes the first row with any word contained in the
     * result, so earlier rows win when words overlap.
     */
    public String[][] mainWords = new String[][]{
            new String[]{"뒤로"}, new String[]{"앞으로"}, new String[]{"멈춰", "스톱"}, new String[]{"시작", "플레이", "재생"},
            new String[]{"확대"}, new String[]{"축소"}, new String[]{"크게", "높여", "올려"}, new String[]{"작게", "낮춰", "내려"}
    };
    /**
     * Unit words per mainWords row; a null row makes matchSubNumber return -1, so those commands
     * receive no number.
     */
    public String[][] subWords = new String[][]{new String[]{"초"}, new String[]{"초"}, null, null, null, null,
            new String[]{"단계", "칸"}, new String[]{"단계", "칸"}
    };
    /**
     * Row index plus one is the value matchGroupIndex returns; a word from the third row gives 3.
     */
    public String[][] numberWords = new String[][]{new String[]{"한", "하나", "일"}, new String[]{"두", "둘", "이"},
            new String[]{"세", "셋", "삼"}, new String[]{"네", "넷", "사"}, new String[]{"다섯", "오"}, new String[]{"여섯", "육"},
            new String[]{"일곱","칠"}, new String[]{"여덟", "팔"}, new String[]{"아홉", "구"}, new String[]{"열", "십"}
    };
    public String[][] tensWords = new String[][]{
            new String[]{"열", "십"}, new String[]{"스물", "이십"}, new String[]{"서른", "삼십"}, new String[]{"마흔", "사십"},
            new String[]{"쉰", "오십"}, new String[]{"예순", "육십"}, new String[]{"일흔", "칠십"}, new String[]{"여든", "팔십"},
            new String[]{"아흔", "구십"}, new String[]{"백"}
    };

    /**
     * First level is the index of the group in mainWords, second is the index of the matched word in that group.
     * Each entry holds keywords and, per keyword, an optional callback index that replaces the group's one.
     */
    public String[][][][] commandTable = {
            null, null, null, null, null, null,
            new String[][][]{new String[][]{new String[]{"소리", "볼륨", "화면"}, new String[]{null, null, String.valueOf(4)}}, null, null},
            new String[][][]{new String[][]{new String[]{"소리", "볼륨", "화면"}, new String[]{null, null, String.valueOf(5)}}, null, null}
    };

    public VoiceCommand(Context ctx) {
        context = ctx;
    }

    public final void startRecognizer() {
        // Destroys any previous recognizer and cancels every pending handler post, including a
        // queued ReleaseAudioTask.
        stopRecognizer();

        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(recognitionListener);

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Partial results feed onPartialResults, which shows the text while it is still being
        // heard.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        recognizer.startListening(intent);
        Log.d("AcVoiceCommand", "Kovan, listening! ");
    }

    public void shutdown() {
        Log.d("AcVoiceCommand", "Kovan, voice command shutdown");
        // restoreSavedVolume touches the recognizer and views, so off the main thread it is posted
        // to the handler.
        if(AcUtil.isInMainThread()) {
            restoreSavedVolume();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    restoreSavedVolume();
                }
            });
        }
    }

    public final void restoreSavedVolume() {
        stopRecognizer();

        // The stored value is applied as a delta from the current volume, so it acts as an
        // absolute target. It is skipped while a wired headset or a Bluetooth headset is
        // connected, but cleared either way.
        if (savedVolume != -1) {
            if (!volumeHandler.hasWiredHeadset() && !volumeHandler.isBluetoothHeadsetConnected()) {
                volumeHandler.pendingChange = false;
                volumeHandler.applyVolumeChange(savedVolume - volumeHandler.getVolume());
            }
            savedVolume = -1;
        }
    }

    public final void stopRecognizer() {
        // Passing null removes all callbacks and messages on handler, so no restart or release
        // queued earlier runs after a stop.
        handler.removeCallbacksAndMessages(null);

        if (recognizer != null) {
            recognizer.stopListening();
            recognizer.destroy();
            recognizer = null;
        }
    }

    public RecognitionListener recognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.d("AcVoiceCommand", "Kovan, on ready for speech");
            showStatus("듣는 중...");
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.d("AcVoiceCommand", "Kovan, beginning of speech");
            positionMs = player.getPosition();
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            Log.d("AcVoiceCommand", "Kovan, ending of speech, volume roll-back");
        }

        @Override
        public void onError(int error) {
            // Timeouts and no-match restart listening after one second; any other error only shows
            // its code and resets uiManager.pendingState to selectedIndex, without a restart.
            switch (error){
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                case SpeechRecognizer.ERROR_NO_MATCH:
                    Log.w("AcVoiceCommand", "Kovan, recognize nothing, listen again");
                    showStatus("미처 못들었습니다. 1초 후 다시 말해주세요.");
                    scheduleRestart(1000);
                    break;
                default:
                    Log.e("AcVoiceCommand", "Kovan, error happens "+error);
                    showStatus("에러 발생 "+error);

                    synchronized (uiManager) {
                        uiManager.pendingState = uiManager.selectedIndex;
                    }
            }

        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> voices = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            Log.d("AcVoiceCommand", "Kovan, voice onResult");

            if (voices == null){
                Log.w("AcVoiceCommand", "Kovan, no words come");
                return;
            }

            // Alternatives are joined with no separator, so the matching below runs over the
            // combined text of every hypothesis.
            StringBuilder builder = new StringBuilder();

            for (String voice: voices) {
                Log.d("AcVoiceCommand", "Kovan, on results: " + (voice == null ? "empty" : voice) + ", total size: " + voices.size());
                builder.append(voice);
            }
            String result = builder.toString();

            // An empty combined text restarts listening at once instead of reporting an
            // unsupported request.
            if (result.equals("")){
                scheduleRestart(0);
                return;
            }

            showStatus(result);

            ArrayList<String[]> mainWordList = new ArrayList<>(Arrays.asList(mainWords));
            Pair<Integer, Integer> wordPair = null;
            // wordPair holds the row index in mainWords and the index of the matched word within
            // that row.
            for (String[] words : mainWordList) {
                int wordIdx = matcher.matchWordIndex(result, words);
                if (wordIdx != -1) {
                    wordPair = Pair.create(mainWordList.indexOf(words), wordIdx);
                    break;
                }
            }

            if (wordPair == null) {
                showUnsupported();
                return;
            }

            int mIdx = wordPair.first;
            int sIdx = wordPair.second;
            int callbackIndex = mIdx;
            int subInfo;

            Log.d("AcVoiceCommand", "Kovan, mIdx, sIdx; " + wordPair.toString());

            // Without a commandTable entry for the matched word, the row's own callback runs;
            // matchSubNumber gives -1 when no number was spoken, and a 0 restarts listening
            // instead.
            if (commandTable[mIdx] == null || commandTable[mIdx][sIdx] == null){
                int mainSubIdx = matchSubNumber(mIdx, result);
                if (mainSubIdx == 0) {
                    scheduleRestart(0);
                    return;
                }
                subInfo = mainSubIdx;
            } else {
                // The entry needs a second keyword in the result; with row 6 word 0, the entry's
                // third keyword sets callbackIndex to 4, while its first two keep 6.
                int wordListIdx = matcher.matchWordIndex(result, commandTable[mIdx][sIdx][0]);
                if (wordListIdx == -1){
                    showUnsupported();
                    return;
                }
                String stringSubInfo = commandTable[mIdx][sIdx][1][wordListIdx];
                callbackIndex = stringSubInfo != null ? Integer.parseInt(stringSubInfo) : mIdx;
                // The number is still looked up with row mIdx, so its unit words apply even when
                // the callback is redirected.
                int mainSubIdx = matchSubNumber(mIdx, result);
                if (mainSubIdx == 0) {
                    scheduleRestart(0);
                    return;
                }
                subInfo = mainSubIdx;
            }

            Log.d("AcVoiceCommand", "Kovan, runnable idx: " + callbackIndex + ", subInfo: " + subInfo);
            // callbacks needs an entry at callbackIndex; from here the value is -1 when no number
            // was spoken and never 0.
            Callback2 callback = callbacks.get(callbackIndex);
            callback.onCommand(subInfo);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            ArrayList<String> voices = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            if (voices == null) return;

            StringBuilder builder = new StringBuilder();

            for (String voice: voices) {
                builder.append(voice);
            }

            String partial = builder.toString();

            // Empty partial text is skipped so the last status stays on screen.
            if(!partial.equals("")) {
                Log.d("AcVoiceCommand", "Kovan, partial results: " + partial);
                showStatus(partial);
            }

        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.d("AcVoiceCommand", "Kovan, event type: " + eventType + " " + params.toString());
        }
    };

    /**
     * duration is in milliseconds; even 0 goes through the handler queue rather than restarting
     * inline.
     */
    public void scheduleRestart(int duration){
        handler.postDelayed(new DelayedStartTask(this), duration);
    }

    /**
     * Shows the unsupported-request text and listens again after 1000 ms, the same as
     * scheduleRestart(1000).
     */
    public void showUnsupported(){
        statusText.setText("지원하지 않는 요청입니다. 1초 후 다시 말해주세요");
        overlayView.invalidate();
        handler.postDelayed(new DelayedStartTask(this), 1000);
    }


    /**
     * A startRecognizer or stopRecognizer call within these 500 ms removes the task before it
     * runs.
     */
    public void scheduleAudioRelease(){
        handler.postDelayed(new ReleaseAudioTask(this), 500);
    }

    /**
     * overlayView is invalidated after each text change so the overlay redraws with the new text.
     */
    public void showStatus(String status) {
        statusText.setText(status);
        overlayView.invalidate();
    }

    /**
     * Returns the number spoken in front of the unit word of the given main command,
     * or the previous word's number when the unit word stands alone; -1 if none.
     */
    public int matchSubNumber(int mainIdx, String sentence) {
        String[] keywords = subWords[mainIdx];
        if (keywords != null) {
            // Splitting on single spaces means the number and unit must share one token or sit in
            // adjacent tokens.
            String[] words = sentence.split(" ");
            for (String keyword : keywords) {
                int idx = 0;
                for (String word : words) {
                    if (word.contains(keyword)) {
                        String numberPart;
                        // split drops trailing empty strings, so a token equal to the keyword
                        // gives length 0 and the number comes from the previous token; for tokens
                        // "뒤로", "세", "초" this reads "세" and yields 3.
                        if (word.split(keyword).length == 0) {
                            // A unit word that opens the sentence has no number before it.
                            if (idx == 0) {
                                return -1;
                            }
                            idx--;
                            numberPart = words[idx];
                        } else {
                            // Text before the first occurrence of the keyword; "10초" with keyword
                            // "초" gives "10", which matchGroupIndex parses to 10.
                            numberPart = word.split(keyword)[0];
                        }
                        // Returns at the first token containing a keyword, trying the keywords in
                        // subWords order.
                        return matcher.matchGroupIndex(numberPart, numberWords);
                    }
                    idx++;
                }
            }
        }
        return -1;
    }

    /**
     * Receives the spoken number from onResults, or -1 when none was matched.
     */
    public interface Callback2 {
        void onCommand(int value);
    }
}
