#!/usr/bin/env python3
"""Make AAR res/ dirs digestible by aapt v1 (Debian's aapt 10.0.0).
usage: prep_res.py OUT_DIR AAR_DIR...   -> OUT_DIR/<aar-name>/res
 - <id name=".."/>            -> <item type="id" name=".."/>   (aapt2-only shorthand)
 - <macro name="m">v</macro>  -> dropped; every @macro/m is replaced by v (aapt2-only feature)
 - duplicate <attr> inside one <declare-styleable> -> dropped (aapt v1 rejects, aapt2 tolerates)
"""
import os, re, sys, shutil
out, aars = sys.argv[1], sys.argv[2:]
FW_ATTRS = set(open(os.environ['FW_ATTRS']).read().split())
def strip_unknown_android_attrs(s):
    # attrs newer than API 29 (android:lStar, ...): aapt v1 against framework-res 29 cannot resolve them
    s = re.sub(r'<attr\s+name="android:([A-Za-z0-9_]+)"\s*/>', lambda m: m.group(0) if m.group(1) in FW_ATTRS else '', s)
    s = re.sub(r'<item\s+name="android:([A-Za-z0-9_]+)"\s*>[^<]*</item>', lambda m: m.group(0) if m.group(1) in FW_ATTRS else '', s)
    return s
macro_re = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
macros = {}
for a in aars:
    for root, _, files in os.walk(os.path.join(a, 'res')):
        for f in files:
            if f.endswith('.xml') and os.path.basename(root).startswith('values'):
                for m in macro_re.finditer(open(os.path.join(root, f), encoding='utf-8').read()):
                    macros[m.group(1)] = m.group(2).strip()
def resolve(v, depth=0):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: resolve(macros[m.group(1)], depth+1), v) if depth < 20 else v
def dedupe_styleables(s):
    def fix(m):
        seen = set(); lines = []
        for part in re.split(r'(<attr\b[^>]*?/>)', m.group(0)):
            n = re.match(r'<attr\b[^>]*name="([^"]+)"', part)
            if n and part.endswith('/>'):
                if n.group(1) in seen: continue
                seen.add(n.group(1))
            lines.append(part)
        return ''.join(lines)
    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', fix, s, flags=re.S)
for a in aars:
    src = os.path.join(a, 'res')
    if not os.path.isdir(src) or not os.listdir(src): continue
    dst = os.path.join(out, os.path.basename(a.rstrip('/')), 'res')
    if os.path.exists(dst): shutil.rmtree(dst)
    for root, _, files in os.walk(src):
        rel = os.path.relpath(root, src)
        # drop -v30 and newer qualifiers: they use API 30+ framework attrs/colors (android:lStar,
        # @android:color/system_*) that Debian's framework-res.apk (API 29) lacks
        v = re.search(r'-v(\d+)(?:$|-)', rel)
        if v and int(v.group(1)) > 29: continue
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        for f in files:
            p = os.path.join(root, f); q = os.path.join(dst, rel, f)
            if not f.endswith('.xml'):
                shutil.copyfile(p, q); continue
            s = open(p, encoding='utf-8').read()
            if os.path.basename(root).startswith('values'):
                s = macro_re.sub('', s)
                s = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
                s = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
                s = dedupe_styleables(s)
                s = strip_unknown_android_attrs(s)
                # <dimen>30%</dimen>: aapt v1 allows a fraction only as <item type="dimen">
                s = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', s)
                # <attr format=".." name="android:x"/> re-declares a framework attr: aapt v1 says "already defined"
                s = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', s)
                s = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', s)
            else:
                # aapt v1 cannot forward-reference an id that a later element creates with @+id
                s = s.replace('"@id/', '"@+id/')
            s = resolve(s)
            open(q, 'w', encoding='utf-8').write(s)
print(f'{len(macros)} macros inlined', file=sys.stderr)
