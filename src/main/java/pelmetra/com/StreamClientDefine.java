/*
 * Shared status codes: BASE_* results, where BASE_OK (1) is the only success and failures are zero
 * or negative, plus AVC_CALLBACK_* codes from -5 to 0.
 */
package pelmetra.com;

public interface StreamClientDefine 
{
	byte BASE_INIT_ERROR = -8;
	byte BASE_RECV_ERROR = -7;
	byte BASE_IO_ERROR = -6;
	byte BASE_FRAME_OVERFLOW_ERROR = -5;
	byte BASE_FRAME_ERROR = -4;
	byte BASE_URL_ERROR = -3;
	byte BASE_CONNECT_FAILED = -2;
	byte BASE_MEMORY_ERROR = -1;
	byte BASE_UNKNOWN_ERROR = 0;
	byte BASE_OK = 1;

	byte AVC_CALLBACK_AVOPTION = -3;
	byte AVC_CALLBACK_RELOGIN_FAIL = -4;
	byte AVC_CALLBACK_RELOGIN = -2;
	byte AVC_CALLBACK_LOGIN_FAIL = -1;
	byte AVC_CALLBACK_LOGIN_OK = 0;
	byte AVC_CALLBACK_TIMEOUT10S = -5;
}
