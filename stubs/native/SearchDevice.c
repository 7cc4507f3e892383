/* Stand-in for the app's missing native library SearchDevice
 * (com.pelmetra.SearchDevice.SearchDeviceJNILib): LAN search by UDP datagrams (LAN search in
 * the top comment of stubs/device/recorder/Recorder.java), sent only to the loopback host in env
 * PELMETRA_SEARCH_HOST, port PELMETRA_SEARCH_PORT (default 19700); never a broadcast. */
#include "stub_common.h"

#include <arpa/inet.h>
#include <netinet/in.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

static int sock = -1;

/* The `_` fields, sent and answered without the leading underscore. */
static const char *fields[] = { "nID", "nPortNumber", "nResult", "nCheckSum", "chIPAddress", "chMAC",
	"chNetMask", "chGateWay", "chDNS", "chUserName", "chPassword", "chNetwork", "chPrivate" };

/* The recorder's address from the environment; loopback only. */
static int target(struct sockaddr_in *sa)
{
	const char *host = getenv("PELMETRA_SEARCH_HOST"), *port = getenv("PELMETRA_SEARCH_PORT");
	memset(sa, 0, sizeof *sa);
	sa->sin_family = AF_INET;
	sa->sin_port = htons(port ? atoi(port) : 19700);
	return sock >= 0 && host && inet_pton(AF_INET, host, &sa->sin_addr) == 1
		&& (ntohl(sa->sin_addr.s_addr) >> 24) == 127 ? 0 : -1;
}

/* Sends msg, then takes the answers from the recorder for about a second (at most max);
 * each answer's fields are set and, when update, UpdateInfo(i) is called. Returns the count. */
static int ask(JNIEnv *env, jobject obj, const char *msg, int max, int update)
{
	struct sockaddr_in sa, from;
	char buf[4096];
	int count = 0;
	if (target(&sa) < 0)
		return -1;
	while (recv(sock, buf, sizeof buf, MSG_DONTWAIT) >= 0)
		;
	if (sendto(sock, msg, strlen(msg), 0, (struct sockaddr *)&sa, sizeof sa) < 0)
		return 0;
	struct timespec t0, t;
	clock_gettime(CLOCK_MONOTONIC, &t0);
	for (;;) {
		clock_gettime(CLOCK_MONOTONIC, &t);
		int left = 1000 - (int)((t.tv_sec - t0.tv_sec) * 1000 + (t.tv_nsec - t0.tv_nsec) / 1000000);
		struct pollfd p = { .fd = sock, .events = POLLIN };
		if (count >= max || left <= 0 || poll(&p, 1, left) <= 0)
			break;
		socklen_t fl = sizeof from;
		ssize_t n = recvfrom(sock, buf, sizeof buf - 1, 0, (struct sockaddr *)&from, &fl);
		if (n < 0 || from.sin_addr.s_addr != sa.sin_addr.s_addr)
			continue;
		buf[n] = 0;
		(*env)->PushLocalFrame(env, 32);
		stub_set_pairs(env, obj, buf, '\n', "_");
		if (update)
			stub_call(env, obj, "UpdateInfo", "(I)V", count);
		(*env)->PopLocalFrame(env, NULL);
		count++;
	}
	return count;
}

JNIEXPORT jint JNICALL Java_com_pelmetra_SearchDevice_SearchDeviceJNILib_Init(JNIEnv *env, jobject obj)
{
	struct sockaddr_in me = { .sin_family = AF_INET, .sin_addr.s_addr = htonl(INADDR_LOOPBACK) };
	if (sock >= 0)
		close(sock);
	sock = socket(AF_INET, SOCK_DGRAM, 0);
	if (sock >= 0 && bind(sock, (struct sockaddr *)&me, sizeof me) < 0) {
		close(sock);
		sock = -1;
	}
	return sock >= 0 ? 1 : -1;
}

JNIEXPORT jint JNICALL Java_com_pelmetra_SearchDevice_SearchDeviceJNILib_DeInit(JNIEnv *env, jobject obj)
{
	if (sock >= 0)
		close(sock);
	sock = -1;
	return 1;
}

/* Searches: the count of recorders that answered (at most max), each put in slot i. */
JNIEXPORT jint JNICALL Java_com_pelmetra_SearchDevice_SearchDeviceJNILib_GetDeviceInfo(JNIEnv *env, jobject obj, jint max)
{
	int n = ask(env, obj, "cmd=search\n", max < 50 ? max : 50, 1);
	return n < 0 ? 0 : n;
}

/* Sends command cmd with every `_` field; 1 when the recorder answered (its answer set into the
 * `_` fields), 0 when none did, -1 with no search host. */
JNIEXPORT jint JNICALL Java_com_pelmetra_SearchDevice_SearchDeviceJNILib_SetDeviceInfo(JNIEnv *env, jobject obj, jint cmd)
{
	char msg[16384], key[32], val[1024];
	int len = snprintf(msg, sizeof msg, "cmd=%d\n", cmd);
	for (size_t i = 0; i < sizeof fields / sizeof *fields; i++) {
		snprintf(key, sizeof key, "_%s", fields[i]);
		stub_get(env, obj, key, val, sizeof val);
		len += snprintf(msg + len, sizeof msg - len, "%s=%s\n", fields[i], val);
	}
	return ask(env, obj, msg, 1, 0);
}
