#!/usr/bin/env python3
"""Writes res/values/public.xml: every resource that res/ defines, pinned to its id in the
committed R.java (which stays the app's R), and each id that layouts name declared as an item."""
import os, re, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
res = os.path.join(root, "src/main/res")
rjava = open(os.path.join(root, "src/main/java/cn/com/norvivel/oneyear/R.java"), encoding="utf-8").read()

ids, kind = {}, None
for line in rjava.splitlines():
    m = re.search(r"class (\w+) \{", line)
    if m:
        kind = m.group(1)
        continue
    for m in re.finditer(r"int (\w+)\s*=\s*(0x7f[0-9a-fA-F]+)", line):
        if kind != "styleable":
            ids[(kind, m.group(1))] = m.group(2)

defined = set()
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        text = open(path, encoding="utf-8", errors="replace").read() if name.endswith(".xml") else ""
        if kind == "values":
            if name in ("public.xml", "ids.xml"):
                continue
            for tag, n in re.findall(r"<(string|color|dimen|style|attr|drawable|item type=\"id\")\s+name=\"([^\"]+)\"", text):
                t = {"item type=\"id\"": "id"}.get(tag, tag)
                defined.add((t, n.replace(".", "_")))
        else:
            defined.add((kind, name.split(".")[0]))
        for n in re.findall(r"@\+id/(\w+)", text):
            defined.add(("id", n))

missing = sorted(k for k in defined if k not in ids)
if missing:
    sys.exit("not in R.java: " + ", ".join("%s/%s" % k for k in missing))
out = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- Written by scripts/public-xml.py: each resource at its id in R.java. -->", "<resources>"]
for kind, name in sorted(defined):
    real = name if kind != "style" else name.replace("_", ".")
    out.append('    <public type="%s" name="%s" id="%s" />' % (kind, real, ids[(kind, name)]))
out.append("</resources>")
open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8").write("\n".join(out) + "\n")
idl = sorted(n for k, n in defined if k == "id")
open(os.path.join(res, "values/ids.xml"), "w", encoding="utf-8").write(
    '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
    + "".join('    <item type="id" name="%s" />\n' % n for n in idl) + "</resources>\n")
