#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource defined under src/main/res gets the id
that the numeric id classes of com.midario.pos.hp give its name. Run after adding a resource."""
import os, re, glob

HP = 'src/main/java/com/midario/pos/hp/'
CLASSES = {'LayoutIds': 'layout', 'ViewIds2': 'id', 'StringResourceIds': 'string', 'DrawableIds': 'drawable',
           'ColorResources': 'color', 'DimensionResources': 'dimen', 'StyleIds': 'style', 'IdResources': 'menu',
           'SwiperIds': 'array', 'AnimIds': 'anim'}


def ids():
    known = {}
    for cls, typ in CLASSES.items():
        text = open(HP + cls + '.java', encoding='utf-8').read()
        for name, val in re.findall(r'\b(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', text):
            known[(typ, name)] = int(val, 0)
    # attrs: the entries of each styleable array, named by its index constants
    text = open(HP + 'StyleableIds.java', encoding='utf-8').read()
    arrays = {n: [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', body)]
              for n, body in re.findall(r'int\[\]\s+(\w+)\s*=\s*\{([^}]*)\}', text)}
    for name, idx in re.findall(r'int\s+(\w+)\s*=\s*(\d+)\s*;', text):
        for arr, vals in arrays.items():
            if name.startswith(arr + '_') and not name[len(arr) + 1:].startswith('android_'):
                known[('attr', name[len(arr) + 1:])] = vals[int(idx)]
    return known


def defined():
    found = set()
    for path in glob.glob('src/main/res/*/*'):
        folder, base = path.split('/')[-2:]
        typ = folder.split('-')[0]
        if typ != 'values':
            found.add((typ, base.split('.')[0]))
            found |= {('id', n) for n in re.findall(r'@\+id/(\w+)', open(path, errors='ignore').read())} if path.endswith('.xml') else set()
            continue
        text = open(path, encoding='utf-8').read()
        for tag, name in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|attr|declare-styleable|item type="id"|bool|integer)\s+name="([\w.]+)"', text):
            typ = {'string-array': 'array', 'integer-array': 'array', 'item type="id"': 'id'}.get(tag, tag)
            if typ != 'declare-styleable':
                found.add((typ, name))
    return found


def main():
    known = ids()
    rows = sorted((t, n, known[(t, n)]) for t, n in defined() if (t, n) in known)
    out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- made by tools/publicxml.py from the numeric id classes -->', '<resources>']
    out += ['    <public type="%s" name="%s" id="0x%08x" />' % r for r in rows]
    out.append('</resources>')
    open('src/main/res/values/public.xml', 'w', encoding='utf-8').write('\n'.join(out) + '\n')
    print(len(rows), 'public ids')


if __name__ == '__main__':
    main()
