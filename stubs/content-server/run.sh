#!/bin/sh
# Stands in for the app's content server: compiles it into target/content-server and starts it (args: --port N [--data dir]).
set -e
here=$(cd "$(dirname "$0")" && pwd)
out="$here/../../target/content-server"
mkdir -p "$out"
javac -d "$out" "$here"/src/contentserver/*.java
exec java -Djava.awt.headless=true -cp "$out" contentserver.ContentServer --data "$here/data" "$@"
