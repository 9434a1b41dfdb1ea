#!/bin/sh
# Starts Debian's adb server and the stand-in phone (stubs/phone), attaches the phone to the
# server, then starts the launcher jar (built by `mvn package`).
# PHONE_MODE (usable, unauthorized or offline), PHONE_PORT (6100) and PHONE_DIR (a fresh copy of
# stubs/phone/example) choose the phone.
cd "$(dirname "$0")"
port=${PHONE_PORT:-6100}
phone=${PHONE_DIR:-$(mktemp -d)/phone}
if [ ! -d "$phone" ]; then
    cp -r stubs/phone/example "$phone"
    mkdir -p "$phone/sdcard/lorvedex"
    (cd stubs/phone && jar -cMf "$phone/sdcard/lorvedex/daemons.zip" daemon)
fi
adb start-server
java stubs/phone/Phone.java "$port" "$phone" "${PHONE_MODE:-usable}" > "$phone.log" 2>&1 &
trap 'kill $!; adb disconnect 127.0.0.1:'"$port"' >/dev/null' EXIT
until grep -q listening "$phone.log"; do sleep 1; done
cat "$phone.log"
adb connect "127.0.0.1:$port"
java -jar launcher/target/launcher-1.0.jar
