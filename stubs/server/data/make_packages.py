#!/usr/bin/env python3
"""Makes the download packages the backend stand-in serves: detail_yuwen.db, movie.db, voice.db and
book1.db (the package of book 1, same schema as the bundled book.db). Run: python3 make_packages.py
zhujie/wys are encrypted with the inverse of util/CryptoUtils.decrypt (AES/ECB, NUL-padded)."""
import os, subprocess, sys

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, os.path.join(HERE, "..", "..", "..", "src", "main", "assets"))
import make_data  # noqa: E402


def encrypt(text):
    data = text.encode("utf-8")
    data += b"\0" * (-len(data) % 16)
    return subprocess.run(["openssl", "enc", "-aes-128-ecb", "-nopad", "-nosalt", "-K", make_data.KEY.hex()],
                          input=data, capture_output=True, check=True).stdout


# word: (zhujie, wys)
DETAIL = {
    "春": ("<p><b>春</b> chūn</p><p>1. 一年四季中的第一季。如：春天、春风。</p><p>2. 比喻生机。如：妙手回春。</p>",
          "<p>春：春季。《春晓》：春眠不觉晓。</p>"),
    "天": ("<p><b>天</b> tiān</p><p>1. 地面以上的高空。如：天空。</p><p>2. 一昼夜。如：今天、明天。</p>", ""),
    "地": ("<p><b>地</b> dì</p><p>1. 地球，地面。如：大地、土地。</p><p>2. 地方，处所。</p>", ""),
    "人": ("<p><b>人</b> rén</p><p>能制造工具并使用工具劳动的高等动物。如：人们、大人。</p>", ""),
    "小": ("<p><b>小</b> xiǎo</p><p>在体积、面积、数量等方面不及一般的，与“大”相对。如：小船。</p>", ""),
    "船": ("<p><b>船</b> chuán</p><p>水上的主要交通工具。如：小船、船儿。</p>", ""),
    "花": ("<p><b>花</b> huā</p><p>植物的繁殖器官，有各种颜色。如：花朵、开花。</p>", "<p>花落知多少：不知道有多少花被打落了。</p>"),
    "春天": ("<p><b>春天</b> chūn tiān</p><p>春季，一年的第一个季节。</p>", ""),
    "天空": ("<p><b>天空</b> tiān kōng</p><p>日月星辰所在的广大空间。</p>", ""),
    "大地": ("<p><b>大地</b> dà dì</p><p>广大的地面。</p>", ""),
    "春暖花开": ("<p><b>春暖花开</b> chūn nuǎn huā kāi</p><p>春天气候温暖，百花盛开，景色优美。</p>", ""),
}
CSS = {1: "16px", 2: "19px", 3: "22px"}


def make_detail(path):
    db = make_data.fresh(path, 1, """
CREATE TABLE detail(_id INTEGER PRIMARY KEY, word TEXT, zhujie BLOB, wys BLOB);
CREATE TABLE style_zi(_id INTEGER PRIMARY KEY, css TEXT);
CREATE TABLE style_cizu(_id INTEGER PRIMARY KEY, css TEXT);
""")
    for word, (zhujie, wys) in DETAIL.items():
        db.execute("INSERT INTO detail(word,zhujie,wys) VALUES(?,?,?)",
                   (word, encrypt(zhujie), encrypt(wys) if wys else None))
    for size, px in CSS.items():
        db.execute("INSERT INTO style_zi VALUES(?,?)", (size, "<style>body{font-size:%s;color:#333333}b{color:#E57373}</style>" % px))
        db.execute("INSERT INTO style_cizu VALUES(?,?)", (size, "<style>body{font-size:%s;color:#333333}b{color:#3F8FD2}</style>" % px))
    make_data.finish(db, path)


def make_movie(path):
    db = make_data.fresh(path, 2, "CREATE TABLE movie(_id INTEGER PRIMARY KEY, data BLOB);")
    for z in "春天地人小船花":
        # no video encoder on the machine: a short WAV stands for each character's clip
        db.execute("INSERT INTO movie VALUES(?,?)", (ord(z), make_data.wav(200 + ord(z) % 400, 200)))
    make_data.finish(db, path)


def make_voice(path):
    db = make_data.fresh(path, 1, "CREATE TABLE voice(_id INTEGER PRIMARY KEY, pinyin TEXT, data BLOB);")
    # the key is Transliterator.transliterate(syllable): with its blank tables, the syllable + "3"
    syllables = sorted({p for z in make_data.ZI for p in z[2].split("#")})
    for i, s in enumerate(syllables):
        db.execute("INSERT INTO voice(pinyin,data) VALUES(?,?)", (s + "3", make_data.wav(300 + 20 * i)))
    make_data.finish(db, path)


if __name__ == "__main__":
    make_detail(os.path.join(HERE, "detail_yuwen.db"))
    make_movie(os.path.join(HERE, "movie.db"))
    make_voice(os.path.join(HERE, "voice.db"))
    make_data.make_book(os.path.join(HERE, "book1.db"), [b for b in make_data.BOOKS if b[0] == 1],
                        [l for l in make_data.LESSONS if l[1] == 1])
    for f in os.listdir(HERE):
        if f.endswith(".info"):
            os.remove(os.path.join(HERE, f))
