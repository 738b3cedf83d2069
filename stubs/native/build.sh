#!/usr/bin/env bash
# Builds the native stand-ins against the JDK's JNI headers: each folder here is one library,
# lib<folder>.so, linked from all the *.c files in it (one per Java package tree that loads it),
# which include the shared helpers of common.h here.
set -euo pipefail
out=$1
here=$(cd "$(dirname "$0")" && pwd)
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
for dir in "$here"/*/; do
    srcs=("$dir"*.c)
    [ -e "${srcs[0]}" ] || continue
    lib=$out/lib$(basename "$dir").so
    if [ ! -f "$lib" ] || [ -n "$(find "$dir" "$here/common.h" -newer "$lib" -name '*.[ch]')" ]; then
        gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -I"$here" -o "$lib" "${srcs[@]}" -lm
    fi
done
