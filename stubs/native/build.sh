#!/bin/bash
# Builds the native library stand-in (jaudio.c) into the code base folder given as $1, as
# jaudioMac.tar (the archive name NativeLibraryLoader asks for outside Windows), beside
# jaudioMac.hash.txt holding its SHA-1 in 40 lowercase hex characters.
set -e
out=${1:-target/codebase}
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
	-o "$out/jaudioMac.tar" "$(dirname "$0")/jaudio.c"
sha1sum "$out/jaudioMac.tar" | cut -c1-40 | tr -d '\n' > "$out/jaudioMac.hash.txt"
