#!/bin/sh
# Builds the libwdi stand-in (libwdi_stub.c) into stubs/libwdi/build/libjnilib.so.
set -e
cd "$(dirname "$0")"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p build
gcc -shared -fPIC -Wall -O2 -I"$jdk/include" -I"$jdk/include/linux" -o build/libjnilib.so libwdi_stub.c
