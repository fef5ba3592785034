#!/bin/bash
# Stand-in for the sound device: Debian's pulseaudio with two null sinks. Java's default
# playback line plays into "speaker" (hear it with: parec -d speaker.monitor), and its default
# capture line records "mic.monitor" (feed it with: paplay -d mic FILE.wav).
# A silent stream keeps each sink clocked at a low latency, as a real card runs all the time;
# an idle null sink answers new lines only every two seconds.
pactl info >/dev/null 2>&1 && exit 0
pulseaudio --daemonize=yes --exit-idle-time=-1 -n --load=module-native-protocol-unix \
	--load="module-null-sink sink_name=speaker" --load="module-null-sink sink_name=mic" 2>/dev/null
for i in $(seq 50); do pactl info >/dev/null 2>&1 && break; sleep 0.1; done
pactl set-default-sink speaker
pactl set-default-source mic.monitor
for sink in speaker mic; do
	setsid pacat -d $sink --latency-msec=20 --raw </dev/zero >/dev/null 2>&1 &
done
sleep 2
