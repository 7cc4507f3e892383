#!/bin/bash
# Stand-in build: compiles the C stand-ins of the app's missing native libraries (stubs/native)
# with gcc against the JDK's JNI headers and Debian's libjpeg into OUTDIR.
set -e
OUT=${1:?usage: build.sh OUTDIR}
SRC=$(cd "$(dirname "$0")" && pwd)
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p "$OUT"
lib() {
	local name=$1; shift
	gcc -shared -fPIC -O2 -Wall -fvisibility=hidden -I"$JH/include" -I"$JH/include/linux" -o "$OUT/lib$name.so" \
		"$SRC/stub_common.c" "$@" -lpthread
}
lib liveclientjni "$SRC/liveclientjni.c"
lib ffmpeg_jni "$SRC/ffmpeg_jni_decoder.c" "$SRC/ffmpeg_jni_playback.c" -ljpeg
lib stream_client "$SRC/stream_client.c"
lib SearchDevice "$SRC/SearchDevice.c"
