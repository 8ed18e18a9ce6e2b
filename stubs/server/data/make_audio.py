#!/usr/bin/env python3
"""Makes the lessons' reading audio the backend stand-in serves: audio/<bookId>/<kewenId>.mp3 for
the lessons of book 1 (a short tone each; no MP3 encoder on the machine, so the bytes are WAV).
Run: python3 make_audio.py"""
import math, os, struct

HERE = os.path.dirname(os.path.abspath(__file__))
LESSONS = {1: [101, 102, 103]}


def wav(freq, ms=150, rate=8000):
    n = rate * ms // 1000
    pcm = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * freq * i / rate))) for i in range(n))
    return (b"RIFF" + struct.pack("<I", 36 + len(pcm)) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate * 2, 2, 16)
            + b"data" + struct.pack("<I", len(pcm)) + pcm)


if __name__ == "__main__":
    for book, lessons in LESSONS.items():
        d = os.path.join(HERE, "audio", str(book))
        os.makedirs(d, exist_ok=True)
        for k in lessons:
            with open(os.path.join(d, "%d.mp3" % k), "wb") as f:
                f.write(wav(300 + k))
