/*
 * Runnable posted to handler with a delay; running it calls startRecognizer to listen again.
 */
package app.session;

public class DelayedStartTask implements Runnable {

    public final VoiceCommand voiceCommand;

    public DelayedStartTask(VoiceCommand voiceCommand){
        this.voiceCommand = voiceCommand;
    }

    @Override
    public void run(){
        voiceCommand.startRecognizer();
    }
}
