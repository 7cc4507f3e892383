/*
 * Wraps an AudioTrack that plays streamed mono PCM on the music stream. One of the init methods
 * must succeed before playAudio or release, since both use the track it creates; init starts
 * playback at once, playAudio queues bytes and release stops and frees the track.
 */
package pelmetra.com;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.View;

public class LiveAudio extends View {
	AudioTrack at;

	public LiveAudio(Context context) {
		super(context);

	}
	
	public boolean init() {
		int SamplingRate = 8000;
		// 8000 bytes of 16-bit mono audio is 4000 samples, half a second at 8000 Hz.
		int datalength = 8000;
		at = new AudioTrack(AudioManager.STREAM_MUSIC, SamplingRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, datalength, AudioTrack.MODE_STREAM);
		if(at.getState() != AudioTrack.STATE_INITIALIZED){
			Log.d("TCAudio", "audio track is not initialised ");
			return false;
		}
		at.play();
		return true;
	}
	
	public boolean init(int nAudioSamplesPerSec, int wAudioBitsPerSample) {
		int SamplingRate = nAudioSamplesPerSec;
		int datalength = 8000;
		
		int af = AudioFormat.ENCODING_PCM_16BIT;
		// Any bit depth other than 16 is treated as 8-bit.
		if (wAudioBitsPerSample != 16)
			af = AudioFormat.ENCODING_PCM_8BIT;
		at = new AudioTrack(AudioManager.STREAM_MUSIC, SamplingRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, af, datalength, AudioTrack.MODE_STREAM);
		if(at.getState() != AudioTrack.STATE_INITIALIZED){
			Log.e("Live", "audio track is not initialised ");
			return false;
		}
		at.play();
		return true;
	}

	public void playAudio(byte[] byteData, int ret) {
		// Writes the first ret bytes of byteData; in streaming mode the call blocks until they are
		// queued.
		at.write(byteData, 0, ret);
	}

	public void release() {
		at.stop();
		at.release();
	}
}
