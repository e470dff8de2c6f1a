#!/usr/bin/env python3
"""Make AGP/aapt2-era AAR res/ digestible by Debian's aapt (v1) + API-29 framework-res.apk.
usage: aar-res-fix.py FRAMEWORK_ATTRS_FILE RES_DIR...   (edits files in place, idempotent)
 - <id name="x"/>                       -> <item type="id" name="x"/>
 - <attr format=".." name="android:x"/> -> <attr name="android:x"/>   (aapt1: 'already been defined')
 - <attr name="android:x"/> where x is not in framework-res (e.g. lStar, API 31) -> dropped
 - res/*-vNN dirs with NN > 29 -> deleted (they use API 30+ framework attrs/colors)
 - layout "@id/x" -> "@+id/x" (aapt1 does not see ids declared in other layouts first)
 - <dimen>30%</dimen> -> <item type="dimen" format="fraction"> (aapt1: 'Fraction types not allowed')
 - <macro name="m">v</macro> (material >= 1.7) -> removed, every @macro/m replaced by v
prints the dropped android attrs (aapt.sh aliases R.styleable.*_android_x to *_x)."""
import os, re, shutil, sys

fw = set(open(sys.argv[1]).read().split())
for r in sys.argv[2:]:
    for d in os.listdir(r):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(r, d))
files = [os.path.join(d, f) for r in sys.argv[2:] for d, _, fs in os.walk(r) for f in fs if f.endswith('.xml')]
macro_re = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
macros, dropped = {}, set()
texts = {f: open(f, encoding='utf-8').read() for f in files}
for f, t in texts.items():
    if '/values' in f:
        for n, v in macro_re.findall(t):
            macros[n] = v.strip()


def inline(t):
    for _ in range(10):
        n = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], t)
        if n == t:
            break
        t = n
    return t


for f, t in texts.items():
    o = t
    if '/values' in f:
        t = macro_re.sub('', t)
        t = re.sub(r'<dimen\s+name="([^"]+)"\s*>([0-9.]+%p?)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        t = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', t)

        def drop(m):
            if m.group(1) in fw:
                return m.group(0)
            dropped.add(m.group(1))
            return ''
        t = re.sub(r'<attr\s+name="android:([A-Za-z0-9_]+)"\s*/>', drop, t)
    if '/layout' in f:
        t = t.replace('"@id/', '"@+id/')
    if macros and '@macro/' in t:
        t = inline(t)
    if t != o:
        open(f, 'w', encoding='utf-8').write(t)
print(' '.join(sorted(dropped)))
