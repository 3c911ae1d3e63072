#!/usr/bin/env python3
"""Finds which first-commit files compile (javac run to a fixed point: files with errors are left
out until none is left) and writes them as the compiler plugin's excludes in pom.xml.
Run `mvn generate-sources` first, so that R exists. Prints files that were built before and fail now."""
import os, re, subprocess, sys

os.chdir(subprocess.run(['git', 'rev-parse', '--show-toplevel'], capture_output=True, text=True).stdout.strip())
subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt',
                '-Dmdep.includeScope=compile'], check=True, stdout=subprocess.DEVNULL)
cp = open('target/cp.txt').read().strip()
find = lambda d: subprocess.run(['find', d, '-name', '*.java'], capture_output=True, text=True).stdout.split()
files = sorted(find('src/main/java'))
extra = find('stubs/java') + find('target/generated-sources/aapt')
pom = open('pom.xml', encoding='utf-8').read()
before = set(re.findall(r'<exclude>([^<]+)</exclude>', pom))
out = 'target/excludes-check'
os.makedirs(out, exist_ok=True)
excluded = set()
while True:
    args = [f for f in files if f not in excluded] + extra
    open('target/javac-args', 'w').write('\n'.join(args))
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '100000', '-proc:none', '-d', out, '-cp', cp,
                        '-sourcepath', '/nonexistent', '-implicit:none', '@target/javac-args'], capture_output=True, text=True)
    bad = set(re.findall(r'^(src/main/java/\S+?\.java):\d+: error', r.stderr, re.M))
    other = [l for l in r.stderr.splitlines() if re.match(r'^(stubs|target)/\S+\.java:\d+: error', l)]
    if other:
        print('\n'.join(other)); sys.exit(1)
    if not bad:
        break
    excluded |= bad
rel = sorted(f[len('src/main/java/'):] for f in excluded)
first = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[-1]
tracked = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only', first, 'src/main/java'], capture_output=True, text=True).stdout.split())
for f in sorted(set(rel) - before):
    if 'src/main/java/' + f in tracked:
        print('now failing, built before:', f)
block = ''.join('\n            <exclude>%s</exclude>' % f for f in rel)
pom = re.sub(r'(<excludes>).*?(\s*</excludes>)', lambda m: m.group(1) + block + m.group(2), pom, flags=re.S)
open('pom.xml', 'w', encoding='utf-8').write(pom)
print('%d of %d files compile; %d excluded' % (len(files) - len(rel), len(files), len(rel)))
