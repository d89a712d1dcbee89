package app.session;

/**
 * Returns the audio state to its default, locking on the shared uiManager object like onError
 * does.
 */
public class ReleaseAudioTask implements Runnable {

    public final VoiceCommand voiceCommand;

    public ReleaseAudioTask(VoiceCommand voiceCommand){
        this.voiceCommand = voiceCommand;
    }

    @Override
    public void run(){
        synchronized (voiceCommand.uiManager) {
            voiceCommand.uiManager.pendingState = voiceCommand.uiManager.selectedIndex;
        }
    }
}
