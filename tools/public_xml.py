#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that exists in src/main/res, pinned to the
id the given R.java gives it, so that the compiled R.java and the packaged resources agree.
Run it from the project's root after adding or removing a resource."""
import os, re, glob

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/baidu/netdisk_sony/R.java")

ids = {}
kind = None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"static final int (\w+) = (0x7f[0-9a-fA-F]{6});", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = m.group(2)

found = {}   # (type, R name) -> name as written in res
def add(t, name):
    found[(t, name.replace(".", "_"))] = name

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
              "integer": "integer", "string-array": "array", "integer-array": "array", "array": "array",
              "drawable": "drawable"}
for d in sorted(os.listdir(RES)):
    path = os.path.join(RES, d)
    t = d.split("-")[0]
    for f in sorted(glob.glob(os.path.join(path, "*"))):
        text = open(f, encoding="utf-8", errors="replace").read() if f.endswith(".xml") else ""
        if t == "values":
            if f.endswith("public.xml"):
                continue
            for m in re.finditer(r"<(string-array|integer-array|string|color|dimen|style|attr|integer|array|drawable)\s[^>]*name=\"([^\"]+)\"", text):
                add(VALUE_TAGS[m.group(1)], m.group(2))
            for m in re.finditer(r"<item\s[^>]*type=\"(\w+)\"[^>]*name=\"([^\"]+)\"|<item\s[^>]*name=\"([^\"]+)\"[^>]*type=\"(\w+)\"", text):
                add(m.group(1) or m.group(4), m.group(2) or m.group(3))
        else:
            add(t, os.path.basename(f).split(".")[0])
        for m in re.finditer(r"@\+id/(\w+)", text):
            add("id", m.group(1))

out = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- Written by tools/public_xml.py from R.java: do not edit. -->", "<resources>"]
missing = []
for (t, rname), name in sorted(found.items(), key=lambda kv: ids.get(kv[0], "")):
    if (t, rname) not in ids:
        if not (t == "id" and rname.startswith("android")):
            missing.append(f"{t}/{name}")
        continue
    out.append(f'  <public type="{t}" name="{name}" id="{ids[(t, rname)]}"/>')
out.append("</resources>")
open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8").write("\n".join(out) + "\n")
if missing:
    print("not in R.java (left unpinned):", " ".join(missing))
