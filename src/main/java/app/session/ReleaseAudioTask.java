package app.session;

/**
 * Returns the audio state to its default, locking on the shared audioState object like onError
 * does.
 */
public class ReleaseAudioTask implements Runnable {

    public final VoiceCommand voiceCommand;

    public ReleaseAudioTask(VoiceCommand voiceCommand){
        this.voiceCommand = voiceCommand;
    }

    @Override
    public void run(){
        synchronized (voiceCommand.audioState) {
            voiceCommand.audioState.pendingState = voiceCommand.audioState.selectedIndex;
        }
    }
}
