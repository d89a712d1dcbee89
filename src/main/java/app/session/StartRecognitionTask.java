/*
 * Runnable that calls startRecognizer, which tears down any existing recognizer and listens again.
 */
package app.session;

public class StartRecognitionTask implements Runnable {
    public final VoiceCommand voiceCommand;

    public StartRecognitionTask(VoiceCommand voiceCommand) {
        this.voiceCommand = voiceCommand;
    }

    @Override
    public void run() {
        voiceCommand.startRecognizer();
    }
}
