#!/usr/bin/env python3
"""Makes the bundled databases book.db, ciku_yuwen.db and zidian_yuwen.db, each with its .info
(CRC32 of the file, bare decimal, no newline). Run from anywhere: python3 make_data.py
Encoded columns use the inverse of util/CryptoUtils (xorDecode: Base64 of UTF-8 XOR key)."""
import base64, json, math, os, sqlite3, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
KEY = b"kkyuwen100.dict!"


def xor(text):
    data = text.encode("utf-8")
    return base64.b64encode(bytes(b ^ KEY[i % len(KEY)] for i, b in enumerate(data))).decode()


def png(rgb, w=60, h=80):
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    raw = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def wav(freq, ms=400, rate=8000):
    """A short tone as a WAV file: no speech or MP3 encoder on the machine."""
    n = rate * ms // 1000
    pcm = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * freq * i / rate))) for i in range(n))
    return (b"RIFF" + struct.pack("<I", 36 + len(pcm)) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate * 2, 2, 16)
            + b"data" + struct.pack("<I", len(pcm)) + pcm)


def fresh(path, version, sql):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript(sql)
    db.execute("PRAGMA user_version=%d" % version)
    return db


def finish(db, path):
    db.commit()
    db.execute("VACUUM")
    db.close()
    with open(path, "rb") as f:
        crc = zlib.crc32(f.read())
    with open(path[:-3] + ".info", "w") as f:
        f.write(str(crc))


PRESSES = [(1, "人教版", "人民教育出版社", 1), (2, "苏教版", "江苏教育出版社", 1), (3, "人教版", "初中", 2)]

# lesson: id, book, name, author, unit, unit number, lession, type, text, write, read, cizu (its pinyin as a
# Word keeps it: syllables joined by "%")
LESSONS = [
    (101, 1, "春晓", "孟浩然", "第一单元", 1, "1", 1,
     "@春晓\n&孟浩然\n春眠不觉[晓](1)，处处闻啼鸟。\n夜来风雨声，花落知多少。\n",
     [("春", "chūn"), ("晓", "xiǎo")], [("春天", "chūn tiān")], [("天空", "tiān%kōng"), ("春暖花开", "chūn%nuǎn%huā%kāi")]),
    (102, 1, "天地人", "", "第一单元", 1, "2", 2,
     "@天地人\n天　地　人\n你　我　他\n",
     [("天", "tiān"), ("地", "dì"), ("人", "rén")], [("天地", "tiān dì")], [("大地", "dà%dì")]),
    (103, 1, "小小的船", "叶圣陶", "第二单元", 2, "3", 2,
     "@小小的船\n&叶圣陶\n弯弯的月儿小小的船。\n小小的船儿两头尖。\n",
     [("小", "xiǎo"), ("船", "chuán")], [("小船", "xiǎo chuán")], [("花朵", "huā%duǒ")]),
    (104, 1, "静夜思", "李白", "第二单元", 2, "4", 5, json.dumps([
        {"v": "&李白", "t": ""}, {"v": "床前[明月](4)光，", "t": "明亮的月光洒在床前，"},
        {"v": "疑是地上霜。", "t": "好像地上泛起了一层白霜。"},
        {"v": "举头望[明月](0)，", "t": "我抬起头来，看那天上的明月，"},
        {"v": "低头思故乡。", "t": "不由得低下头来，思念起故乡。"}], ensure_ascii=False),
     [("明", "míng"), ("月", "yuè")], [("明月", "míng yuè")], [("故乡", "gù%xiāng")]),
    (201, 2, "春风", "", "第一单元", 1, "1", 2, "@春风\n春风吹，花儿开。\n",
     [("风", "fēng")], [], []),
    (301, 3, "大地", "", "第一单元", 1, "1", 2, "@大地\n大地长，天空大。\n",
     [("大", "dà")], [], []),
]
BOOKS = [(1, 1, 1, 1, (0xE5, 0x73, 0x73)), (2, 1, 2, 1, (0x4C, 0xAF, 0x50)), (3, 1, 1, 2, (0x3F, 0x8F, 0xD2))]


def make_book(path, books=BOOKS, lessons=LESSONS):
    db = fresh(path, 1, """
CREATE TABLE press(_id INTEGER PRIMARY KEY, name TEXT, description TEXT, summary_id INTEGER);
CREATE TABLE book(_id INTEGER PRIMARY KEY, grade_id INTEGER, term INTEGER, press_id INTEGER,
  catalog TEXT, image BLOB, supportVersion INTEGER, alias TEXT);
CREATE TABLE text(_id INTEGER PRIMARY KEY, grade_id INTEGER, term INTEGER, press_id INTEGER,
  book_id INTEGER, name TEXT, kewenAuthor TEXT, unit TEXT, unit_number INTEGER, lession TEXT,
  text TEXT, write TEXT, read TEXT, expressions TEXT, cizu TEXT, type INTEGER, voice BLOB);
CREATE TABLE explains(_id INTEGER PRIMARY KEY, kewenId INTEGER, title TEXT, content TEXT,
  ctype INTEGER, nodeType INTEGER, vsort INTEGER, pid INTEGER);
CREATE TABLE note(_id INTEGER PRIMARY KEY, kewenId INTEGER, word TEXT, content TEXT, ctype INTEGER);
CREATE TABLE audio(_id INTEGER PRIMARY KEY, kewenId INTEGER, audio BLOB);
""")
    db.executemany("INSERT INTO press VALUES(?,?,?,?)", PRESSES)
    for bid, grade, term, press, rgb in books:
        cat = [{"i": l[0], "m": l[2], "n": l[6], "u": l[4], "b": l[5], "t": l[7]} for l in lessons if l[1] == bid]
        db.execute("INSERT INTO book VALUES(?,?,?,?,?,?,?,NULL)",
                   (bid, grade, term, press, json.dumps({"c": cat}, ensure_ascii=False), png(rgb), 1))
    words = lambda ws: [{"n": w, "p": p} for w, p in ws]
    for (kid, bid, name, author, unit, unum, less, typ, text, write, read, cizu) in lessons:
        grade, term, press = next((b[1], b[2], b[3]) for b in books if b[0] == bid)
        db.execute("INSERT INTO text VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                   (kid, grade, term, press, bid, name, author, unit, unum, less, xor(text),
                    json.dumps({"w": words(write)}, ensure_ascii=False),
                    json.dumps({"r": words(read)}, ensure_ascii=False),
                    json.dumps({"e": []}), json.dumps({"r": words(cizu)}, ensure_ascii=False),
                    typ, b"\1" if bid == 1 else None))
        if bid == 1:
            # the lesson's reading audio (the voice blob only marks that it has one)
            db.execute("INSERT INTO audio(kewenId,audio) VALUES(?,?)", (kid, wav(200 + kid, 300)))
    db.executemany("INSERT INTO explains VALUES(?,?,?,?,?,?,?,?)", [
        (1, 101, "译文", xor("春天睡得香甜，不知不觉天就亮了，到处可以听到小鸟的鸣叫声。"), 1, 1, 1, 0),
        (2, 101, "注释", xor("晓：天刚亮的时候。"), 1, 2, 1, 1),
        (3, 101, "赏析", xor("诗人抓住春天早晨刚醒时的一瞬间，写出了对春天的喜爱。"), 2, 1, 2, 0)])
    db.executemany("INSERT INTO note VALUES(?,?,?,?,?)", [
        (1, 101, "晓", xor("天刚亮的时候。"), 0),
        (2, 101, "春晓", xor("春天的早晨。"), 1),
        (3, 103, "船", xor("水上的交通工具。"), 0),
        (4, 104, "明月", xor("明亮的月亮。"), 0),
        (5, 104, "静夜思", xor("李白客居他乡时写的一首思乡诗。"), 1)])
    finish(db, path)


# zi: char, py, pinyin, zipin, wubi, bushou, jiegou, zongbihua, buwaibihua
ZI = [("春", "chun", "chūn", 100, "dwjf", "日", 2, 9, 5), ("晓", "xiao", "xiǎo", 80, "jatq", "日", 4, 10, 6),
      ("眠", "mian", "mián", 60, "hnan", "目", 4, 10, 5), ("天", "tian", "tiān", 100, "gdi", "大", 1, 4, 1),
      ("空", "kong", "kōng", 90, "pwaf", "穴", 2, 8, 3), ("地", "di", "dì", 100, "fbn", "土", 4, 6, 3),
      ("人", "ren", "rén", 100, "w", "人", 1, 2, 0), ("小", "xiao", "xiǎo", 100, "ihty", "小", 1, 3, 0),
      ("船", "chuan", "chuán", 70, "temk", "舟", 4, 11, 5), ("花", "hua", "huā", 90, "awxb", "艹", 2, 7, 4),
      ("开", "kai", "kāi", 90, "ga", "一", 1, 4, 3), ("暖", "nuan", "nuǎn", 70, "jefc", "日", 4, 13, 9),
      ("大", "da", "dà", 100, "dddd", "大", 1, 3, 0), ("土", "tu", "tǔ", 80, "ffff", "土", 1, 3, 0),
      ("风", "feng", "fēng", 90, "mqi", "风", 6, 4, 0), ("朵", "duo", "duǒ", 60, "msu", "木", 2, 6, 2),
      ("儿", "er", "ér", 90, "qtn", "儿", 1, 2, 0), ("们", "men", "men", 90, "wun", "亻", 4, 5, 3),
      ("长", "chang", "cháng#zhǎng", 90, "ta", "长", 1, 4, 0), ("久", "jiu", "jiǔ", 70, "qyi", "丿", 1, 3, 2),
      ("不", "bu", "bù", 100, "gii", "一", 1, 4, 3), ("觉", "jue", "jué#jiào", 80, "ipmq", "见", 2, 9, 5)]


def make_zidian(path):
    db = fresh(path, 1, """
CREATE TABLE zi(_id INTEGER PRIMARY KEY, zi TEXT, fzi TEXT, py TEXT, zipin INTEGER, pinyin TEXT,
  wubi TEXT, cangjie TEXT, zhengma TEXT, sijiao TEXT, bushou TEXT, jiegou INTEGER, zongbihua INTEGER,
  buwaibihua INTEGER, bishunbianhao TEXT, chaizibishun TEXT);
""")
    for z, py, pinyin, zipin, wubi, bushou, jiegou, total, extra in ZI:
        db.execute("INSERT INTO zi VALUES(?,?,?,?,?,?,?,'','','',?,?,?,?,'','')",
                   (ord(z), z, "#%s#" % z, "#%s#" % py, zipin, "#%s#" % pinyin, wubi, bushou, jiegou, total, extra))
    finish(db, path)


# summary: zi, zi_py, zi_pinyin, groups "LL[@]word`pinyin" (stored with '%' between syllables, as a Word's pinyin)
SUMMARY = [
    ("春", "chun", "chūn", ["10春天`chūn tiān", "20春风`chūn fēng", "30@春暖花开`chūn nuǎn huā kāi"]),
    ("晓", "xiao", "xiǎo", ["20春晓`chūn xiǎo"]),
    ("天", "tian", "tiān", ["00天天`tiān tiān", "10天空`tiān kōng", "10天地`tiān dì", "40@天长地久`tiān cháng dì jiǔ",
                          "50天下无难事`tiān xià wú nán shì", "50今天`jīn tiān", "50明天`míng tiān",
                          "50白天`bái tiān", "50蓝天`lán tiān", "60天气`tiān qì", "60天上`tiān shàng", "60晴天`qíng tiān",
                          "60春天`chūn tiān"]),
    ("地", "di", "dì", ["10大地`dà dì", "10土地`tǔ dì", "20天地`tiān dì"]),
    ("人", "ren", "rén", ["10大人`dà rén", "10人们`rén men"]),
    ("小", "xiao", "xiǎo", ["10大小`dà xiǎo", "10小船`xiǎo chuán", "20小花`xiǎo huā"]),
    ("船", "chuan", "chuán", ["10小船`xiǎo chuán", "20船儿`chuán ér"]),
    ("花", "hua", "huā", ["10花朵`huā duǒ", "10开花`kāi huā", "30@春暖花开`chūn nuǎn huā kāi"]),
    ("风", "feng", "fēng", ["10春风`chūn fēng", "10大风`dà fēng"]),
    ("大", "da", "dà", ["10大地`dà dì", "10大小`dà xiǎo", "10大人`dà rén"]),
]
# cizu: ci, type (1 ciyu, 2 chengyu), cipin, pinyin syllables, synonyms, antonyms
CIZU = [("春天", 1, 90, "chūn tiān", ["春季"], ["秋天"]), ("天空", 1, 90, "tiān kōng", ["天穹", "苍穹"], ["大地"]),
        ("天地", 1, 70, "tiān dì", ["乾坤"], []), ("大地", 1, 80, "dà dì", ["土地"], ["天空"]),
        ("春暖花开", 2, 60, "chūn nuǎn huā kāi", ["春光明媚"], []),
        ("天长地久", 2, 50, "tiān cháng dì jiǔ", ["地久天长"], []), ("小船", 1, 60, "xiǎo chuán", [], []),
        ("花朵", 1, 70, "huā duǒ", ["花儿"], []), ("人们", 1, 90, "rén men", [], []), ("开花", 1, 60, "kāi huā", [], [])]


def wrap(items):
    return "#%s#" % "#".join(items) if items else ""


def make_ciku(path):
    db = fresh(path, 1, """
CREATE TABLE summary(_id INTEGER PRIMARY KEY, zi TEXT, zi_py TEXT, zi_pinyin TEXT, cizu TEXT);
CREATE TABLE cizu(_id INTEGER PRIMARY KEY, ci TEXT, type INTEGER, cipin INTEGER, py TEXT, pinyin TEXT,
  tongyici TEXT, fanyici TEXT);
""")
    for z, py, pinyin, groups in SUMMARY:
        db.execute("INSERT INTO summary(zi,zi_py,zi_pinyin,cizu) VALUES(?,?,?,?)", (z, py, pinyin, wrap([g.replace(" ", "%") for g in groups])))
    for ci, typ, cipin, pinyin, syn, ant in CIZU:
        py = "".join(s.translate(str.maketrans("āáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜ", "aaaaeeeeiiiioooouuuuvvvv"))
                     for s in pinyin.split())
        db.execute("INSERT INTO cizu(ci,type,cipin,py,pinyin,tongyici,fanyici) VALUES(?,?,?,?,?,?,?)",
                   (ci, typ, cipin, "#%s#" % py, wrap(pinyin.split()), wrap(syn), wrap(ant)))
    finish(db, path)


if __name__ == "__main__":
    make_book(os.path.join(HERE, "book.db"))
    make_ciku(os.path.join(HERE, "ciku_yuwen.db"))
    make_zidian(os.path.join(HERE, "zidian_yuwen.db"))
