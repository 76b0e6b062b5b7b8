#!/bin/sh
# Stand-in for the original native library "LibcurlTest": builds LibcurlTest.c (beside this
# script) with gcc against the system's libcurl (Debian: libcurl4-openssl-dev) on this machine.
# Usage: sh build.sh <outdir>   ->   <outdir>/libLibcurlTest.so
set -e
OUT=${1:?usage: sh build.sh <outdir>}
HERE=$(cd "$(dirname "$0")" && pwd)
JDK=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall \
	-I"$JDK/include" -I"$JDK/include/linux" \
	"$HERE/LibcurlTest.c" -o "$OUT/libLibcurlTest.so" -lcurl
