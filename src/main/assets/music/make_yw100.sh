#!/usr/bin/env bash
# Makes yw100.mp3, the guide's background music: one second of a plain 440 Hz tone.
# Needs python3, java and jump3r (de.sciss:jump3r, fetched by Maven into ~/.m2).
set -euo pipefail
cd "$(dirname "$0")"
python3 - <<'PY'
import math, struct, wave
w = wave.open('/tmp/yw100.wav', 'wb'); w.setnchannels(1); w.setsampwidth(2); w.setframerate(22050)
w.writeframes(b''.join(struct.pack('<h', int(8000 * math.sin(2 * math.pi * 440 * i / 22050))) for i in range(22050)))
w.close()
PY
java -cp ~/.m2/repository/de/sciss/jump3r/1.0.5/jump3r-1.0.5.jar de.sciss.jump3r.Main --silent -b 32 /tmp/yw100.wav yw100.mp3
