#!/usr/bin/env python3
"""pin.py: writes src/main/res/values/public.xml (and ids.xml) so that every resource res/ defines and a hand-kept
R.java in src/main/java names keeps that file's id. Run inside the checkout after adding or removing resources."""
import re, os, glob, subprocess
root = subprocess.run(['git', 'rev-parse', '--show-toplevel'], capture_output=True, text=True).stdout.strip()
os.chdir(root)
ids = {}
for f in glob.glob('src/main/java/**/R.java', recursive=True):
    typ = None
    for line in open(f, encoding='utf-8', errors='replace'):
        m = re.search(r'static final class (\w+)', line)
        if m: typ = m.group(1); continue
        m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and typ and typ != 'styleable':
            ids[(typ, m.group(1))] = int(m.group(2), 0)
defined = set()
for d in glob.glob('src/main/res/*/'):
    t = os.path.basename(d.rstrip('/')).split('-')[0]
    for f in glob.glob(d + '*'):
        name = os.path.basename(f)
        if t == 'values':
            if name in ('public.xml', 'ids.xml'): continue
            s = open(f, encoding='utf-8').read()
            for tag, n in re.findall(r'<(string|color|dimen|style|bool|integer|string-array|integer-array|array|plurals|attr|drawable|fraction)\s+name="([^"]+)"', s):
                tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                defined.add((tag, n.replace('.', '_')))
            for typ, n in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', s) + [(b, a) for a, b in re.findall(r'<item\s+name="([^"]+)"\s+type="(\w+)"', s)]:
                defined.add((typ, n))
        else:
            defined.add((t, name.split('.')[0]))
            if t in ('layout', 'menu') or t == 'xml':
                for n in re.findall(r'@\+id/(\w+)', open(f, encoding='utf-8').read()):
                    defined.add(('id', n))
pins = sorted((ids[k], k) for k in defined if k in ids)
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Generated: pins each resource that a hand-kept R.java names to that file\'s id. -->', '<resources>']
for v, (t, n) in pins:
    out.append(f'    <public type="{t}" name="{n}" id="0x{v:08x}" />')
out.append('</resources>')
open('src/main/res/values/public.xml', 'w').write('\n'.join(out) + '\n')
pid = sorted(n for v, (t, n) in pins if t == 'id')
open('src/main/res/values/ids.xml', 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join(f'    <item type="id" name="{n}" />\n' for n in pid) + '</resources>\n')
print(f'{len(pins)} pinned ({len(pid)} ids) of {len(defined)} defined')
