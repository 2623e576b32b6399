#!/usr/bin/env python3
"""Build step: pins every resource that res/ defines to the id that the first commit's R.java holds.

Writes <build dir>/generated-res/values/public.xml (<public> entries) and ids.xml (<item type="id">
for each R.id name, since aapt refuses a public id that no values file defines).
"""
import os, re, sys
import xml.etree.ElementTree as ET

R_JAVA = 'src/main/java/com/torreto/torreto/R.java'
RES = 'src/main/res'
OUT = os.path.join(sys.argv[1] if len(sys.argv) > 1 else 'target', 'generated-res', 'values')
VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
               'integer': 'integer', 'bool': 'bool', 'array': 'array', 'string-array': 'array',
               'integer-array': 'array', 'plurals': 'plurals', 'drawable': 'drawable'}

r_ids = {}
kind = None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        r_ids.setdefault(kind, {})[m.group(1)] = m.group(2)

defined = {}
real_names = {}
for folder in sorted(os.listdir(RES)):
    rtype = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, name)
        if rtype != 'values':
            defined.setdefault(rtype, set()).add(name.split('.')[0])
            continue
        for el in ET.parse(path).getroot():
            tag = el.get('type') if el.tag == 'item' else el.tag
            if el.tag == 'declare-styleable':
                for attr in el.iter('attr'):
                    if ':' not in attr.get('name'):
                        defined.setdefault('attr', set()).add(attr.get('name'))
            elif tag in VALUE_TYPES:
                defined.setdefault(VALUE_TYPES[tag], set()).add(el.get('name').replace('.', '_'))
                real_names[el.get('name').replace('.', '_')] = el.get('name')

os.makedirs(OUT, exist_ok=True)
with open(os.path.join(OUT, 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<resources>\n')
    for name in r_ids.get('id', {}):
        f.write('<item type="id" name="%s"/>\n' % name)
    f.write('</resources>\n')
defined['id'] = set(r_ids.get('id', {}))
with open(os.path.join(OUT, 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<resources>\n')
    for rtype, found in sorted(defined.items()):
        for name in sorted(found):
            value = r_ids.get(rtype, {}).get(name)
            if value is None:
                print('pin_ids: %s/%s is not in R.java' % (rtype, name), file=sys.stderr)
                continue
            real = real_names.get(name, name) if rtype == 'style' else name
            f.write('<public type="%s" name="%s" id="%s"/>\n' % (rtype, real, value))
    f.write('</resources>\n')
