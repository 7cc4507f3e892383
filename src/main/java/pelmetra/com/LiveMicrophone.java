/*
 * Records 8000 Hz mono 16-bit PCM from the microphone, converts each sample to one 8-bit mu-law
 * byte and writes the bytes to a TCP socket opened with an HTTP GET that carries Basic
 * authorization. run() holds the whole session and is meant for its own thread; stopMicRecord()
 * clears the volatile flag so the loop ends after its current read, and then the recorder and
 * socket are released. A SocketException while sending reopens the connection and resends the
 * request.
 */
package pelmetra.com;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class LiveMicrophone implements Runnable {

	private static String TAG = "REC";
	private int myPort = 80;
	private String myIP = "";
	private boolean ShortSize = false;
	private static final int SHORT_SIZE = 1000;
	private static final String LOGIN_REQUEST = "GET /cgi-bin/supervisor/Audio.cgi?action=transmit&mode=mono&sample_bits=8&sample_rate=8000&two_way=full" +
		" HTTP/1.1\r\nAccept: */* \r\nAccept-Language: zh-tw\r\nAccept-Encoding: gzip, deflate\r\nUser-Agent: Mozilla/4.0 (compatible; " +
		"MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)\r\nConnection: Keep-Alive\r\n";
	private String strLogin = LOGIN_REQUEST;
	private static final String HTTP_HEADER = " HTTP/1.1\r\nAccept: */* \r\nAccept-Language: zh-tw\r\nAccept-Encoding: gzip, " +
		"deflate\r\nUser-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)\r\nConnection: Keep-Alive\r\n";
	
	// 设置音频采样率
	private static final int sampleRateInHz = 8000;
	// 设置声道，CHANNEL_IN_MONO为单声道
	private static final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	// 音频数据格式,PCM 16位每个样本
	private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private volatile boolean isRecording = true;
	private Socket socket;
	private DataOutputStream dos; // 用来发送数据
	
	public LiveMicrophone(String IpPort, String AuthedUserPass, boolean shortSize) {
		Log.i(TAG, "Recorder() init....");
		
		if(IpPort.indexOf(":") == -1) {
			myIP = IpPort;
			myPort = 80;
		}
		else {
			String[] tmpArr = IpPort.split(":");
			myIP = tmpArr[0];
			myPort = Integer.parseInt(tmpArr[1], 10);
		}
		
		ShortSize = shortSize;
		strLogin = LOGIN_REQUEST + "Authorization: Basic " + AuthedUserPass + "\r\n\r\n";
	}
	
	/**
	 * IOExceptions are only printed: if the first attempt fails, dos stays null, which run()
	 * treats as not connected and retries after the next read.
	 */
	private void socketConn() {
		try {
			if (socket != null)
				socket.close(); // with its stream: a new connection replaces the last
			socket = new Socket(myIP, myPort);
			socket.setKeepAlive(true);
			Log.i(TAG, "socket = " + socket.getInetAddress());
			dos = new DataOutputStream(socket.getOutputStream());
			dos.write(strLogin.getBytes());
			dos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		Log.i(TAG, "run().......... ");
		byte audioBuf[];
		byte audioBufData[];
		byte castBuf[];
		byte pcmBuf[];
		int bufferRead;
		int ind;
		int i;
		socketConn();
		
		int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		Log.i(TAG, "bufferSize=" + bufferSize);
		AudioRecord recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, bufferSize);
		// 从麦克风获得数据的byte型数组
		audioBuf = new byte[bufferSize];
		try {
			recordInstance.startRecording();
			Log.i(TAG, "startRecording()");
		} catch (Exception e) {
			e.printStackTrace();
			recordInstance.release();
			try {
				if (socket != null)
					socket.close();
			} catch (IOException ioe) {
			}
			return;
		}
		
		while (isRecording) {
			bufferRead = recordInstance.read(audioBuf, 0, audioBuf.length);
			if (bufferRead < 0)
				break;
			if (dos == null) { // not connected: try again, as after a network error
				socketConn();
				continue;
			}
					
			try {
				// bufferRead becomes a sample count, equal to the encoded length; e.g. 5000 bytes
				// read give 2500 mu-law bytes, sent as 1000, 1000 and 500.
				if (ShortSize) {
					bufferRead /= 2;
					pcmBuf = new byte[bufferRead];
					audioBufData = Pcm16ToUlaw8(audioBuf, bufferRead*2);
					// send the encoded audio in chunks of at most SHORT_SIZE bytes
					for (ind = 0; ind < bufferRead; ind += i) {
						i = (bufferRead - ind > SHORT_SIZE) ? SHORT_SIZE : (bufferRead - ind);
						dos.write(audioBufData, ind, i);
					}
					audioBufData = null;
					castBuf = audioBufData;
				}
				else {
					dos.write(Pcm16ToUlaw8(audioBuf, bufferRead));
				}
			} catch (SocketException se) {
				// The block being sent is dropped; sending resumes on the new connection with the
				// next read.
				socketConn();
				Log.w(TAG, se.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			recordInstance.stop();
			recordInstance.release();
			dos.flush();
			dos.close();
			socket.close();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot close buffered writer.");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "Socket close()");
	}
	
	public void stopMicRecord() {
		isRecording = false;
	}
	
	private byte[] Pcm16ToUlaw8(byte[] data, int readLen) {
		byte[] tmpData = new byte[readLen/2];
		int i, j=0;
		int pcmV;
		byte v1, v2;
		for (i = 0; i < readLen-1; i += 2) {
			v1 = data[i+1];
			v2 = data[i];
			// Adding 256 to a byte wraps to the same value, so v1 and v2 stay signed; v1++
			// supplies the 256 that a negative low byte lacks. E.g. bytes 0x80, 0x00 give v2 =
			// -128, v1 = 1, so 256 - 128 = 128. An odd last byte is ignored.
			if (v1 < 0) v1 += 256;
			if (v2 < 0) {
				v2 += 256;
				v1++;
			}
			pcmV = (short) (v1*256 + v2); // v1++ wraps 127 to -128; the cast takes the sum back into range
			tmpData[j] = s16_to_ulaw (pcmV);
			j++;
		}
		return tmpData;
	}
	
	/**
	 * Adds a bias of 132 to the magnitude, clamps to 32767, packs the segment into bits 4-6 and
	 * four mantissa bits into bits 0-3, then XORs: 0xFF sets the top bit for non-negative input,
	 * 0x7F leaves it clear for negative. E.g. 0 gives 132, segment 0, mantissa 0, result 0xFF.
	 */
	byte s16_to_ulaw (int pcm_val) {
		int	mask;
		if (pcm_val < 0) { // 当pcm的16bit码值小于0，处理方法
	        pcm_val = 132 - pcm_val;
	        mask = 0x7F;
	    }else{  // 当pcm的16bit码值大于等于0，处理方法
	        pcm_val += 132;
	        mask = 0xFF;
	    }
	    if (pcm_val > 32767) pcm_val = 32767;
	    // 计算Mu-Law编码的seg值
	    int seg = val_seg (pcm_val);
	    // 用"或"运算把一个u-law字节的变量组合起来
	    byte uval = (byte) (seg << 4 | ((pcm_val >> (seg + 3)) & 0xF));
	    // 按符号用mask取反
	    return ((byte) (uval ^ mask));
	}
	
	/* Find the value's segment */
	int val_seg(int val) {
	    int r = 0;
	    // After the low 7 bits are dropped, halving steps find the highest set bit; the clamp
	    // keeps val at most 255, so r is 0-7. E.g. 32767 becomes 255, and r goes to 4, then 6,
	    // then 7.
	    val >>= 7;
	    if((val&0xF0)!= 0){
	        val >>= 4;
	        r += 4;
	    }
	    if((val&0x0C)!= 0){
	        val >>= 2;
	        r += 2;
		}
		if ((val & 0x02) != 0) {
			r++;
		}
		return r;
	}
}
