#!/usr/bin/env bash
# Stand-in for a sound card: a PulseAudio server with two null sinks, "speaker" for playback and
# "mic" whose monitor is the default capture source. Java Sound reaches it through ALSA's
# "default" device and the pulse plugin. Safe to run again: it does nothing while a server answers.
set -euo pipefail
missing=()
for p in pulseaudio pulseaudio-utils libasound2-plugins; do
	[ "$(dpkg-query -W -f='${db:Status-Status}' "$p" 2>/dev/null)" = installed ] || missing+=("$p")
done
if [ ${#missing[@]} -gt 0 ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}"
fi
pactl info >/dev/null 2>&1 && exit 0
pulseaudio -D -n --exit-idle-time=-1 \
	-L module-native-protocol-unix \
	-L "module-null-sink sink_name=speaker" \
	-L "module-null-sink sink_name=mic"
pactl set-default-sink speaker
pactl set-default-source mic.monitor
