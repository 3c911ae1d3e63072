#!/usr/bin/env bash
# Compiles the given source files or folders with every other source reachable on the source path, and
# prints javac's errors (nothing when they compile). Needs `mvn generate-sources` once, for R.
# usage: tools/compile.sh src/main/java/com/bbpos [more files or folders]
set -u
cd "$(git rev-parse --show-toplevel)"
[ -s target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile >/dev/null
out=$(mktemp -d)
find "$@" -name '*.java' > "$out/args"
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -implicit:none -d "$out" -cp "$(cat target/cp.txt)" \
  -sourcepath src/main/java:stubs/java:target/generated-sources/aapt @"$out/args" 2>&1 | grep -v '^Note:'
rc=${PIPESTATUS[0]}
rm -rf "$out"
exit $rc
