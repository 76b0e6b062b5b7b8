#!/bin/sh
# Stand-ins for the tutoring engine's native libraries "media_control", "prof" and the photo evaluator
# "imeval" (see the comment at the top of each .c file), built with gcc on this machine.
# Usage: sh build.sh <outdir>   ->   <outdir>/libmedia_control.so, libprof.so, libimeval.so
set -e
OUT=${1:?usage: sh build.sh <outdir>}
HERE=$(cd "$(dirname "$0")" && pwd)
JDK=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$OUT"
for lib in media_control prof imeval; do
	gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" "$HERE/$lib.c" -o "$OUT/lib$lib.so" -lpthread
done
