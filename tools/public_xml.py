#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml for ids made by @+id) from
src/main/java/com/elnevan/patient/activity/R.java, for the resources res/ defines, so that
aapt gives every resource the id R.java holds."""
import os, re, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
r_java = os.path.join(root, 'src/main/java/com/elnevan/patient/activity/R.java')

ids, kind = {}, None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-f]+);', line)
    if m and kind != 'styleable':
        ids.setdefault(kind, {})[m.group(1)] = m.group(2)

defined, plus_ids = set(), set()
values_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
               'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'bool': 'bool',
               'integer': 'integer'}
for d in sorted(os.listdir(res)):
    base = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        if base == 'values':
            if f in ('public.xml', 'ids.xml'):
                continue
            text = open(os.path.join(res, d, f), encoding='utf-8').read()
            for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                if tag == 'item':
                    t = re.search(r'<item\s[^>]*type="(\w+)"[^>]*name="%s"|<item\s[^>]*name="%s"[^>]*type="(\w+)"'
                                  % (re.escape(name), re.escape(name)), text)
                    if t:
                        defined.add((t.group(1) or t.group(2), name))
                elif tag in values_tags:
                    defined.add((values_tags[tag], name))
        else:
            defined.add((base, f.split('.')[0]))
            if f.endswith('.xml'):
                text = open(os.path.join(res, d, f), encoding='utf-8').read()
                plus_ids.update(re.findall(r'"@\+id/(\w+)"', text))

plus_ids = sorted(n for n in plus_ids if n in ids.get('id', {}))
defined.update(('id', n) for n in plus_ids)
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by tools/public_xml.py from activity/R.java. -->', '<resources>']
for t, n in sorted(defined):
    key = n.replace('.', '_')
    if key in ids.get(t, {}):
        out.append('    <public type="%s" name="%s" id="%s"/>' % (t, n, ids[t][key]))
    else:
        sys.exit('res defines %s/%s, which R.java does not hold' % (t, n))
out.append('</resources>')
os.makedirs(os.path.join(res, 'values'), exist_ok=True)
open(os.path.join(res, 'values/public.xml'), 'w').write('\n'.join(out) + '\n')
open(os.path.join(res, 'values/ids.xml'), 'w').write('\n'.join(
    ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by tools/public_xml.py: the ids that layouts make with @+id. -->', '<resources>']
    + ['    <item type="id" name="%s"/>' % n for n in plus_ids] + ['</resources>']) + '\n')
