#!/usr/bin/env bash
# Starts the main program (fr.evlanex.app.main.MainApp), or with `data` the recovery program
# DATAGestionLocative. PUBLIC (default: ./PUBLIC) holds the data folder $PUBLIC/EVLANEX/GestionLocative,
# which is laid from 001_evlanex/data on the first start (existing files are kept).
set -euo pipefail
cd "$(dirname "$0")"
export PUBLIC="${PUBLIC:-$PWD/PUBLIC}"
case "${1:-}" in
  data) module=002_evlanex; main=fr.evlanex.app.main.DATAGestionLocative ;;
  *)    module=001_evlanex; main=fr.evlanex.app.main.MainApp ;;
esac
mainDir="$PUBLIC/EVLANEX/GestionLocative"
mkdir -p "$mainDir"
cp -rn 001_evlanex/data/. "$mainDir/"

mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -pl "$module" -am
cp_deps=$(cat "$module/target/classpath.txt")
fx=$(tr ':' '\n' <<<"$cp_deps" | grep '/org/openjfx/' | paste -sd:)
rest=$(tr ':' '\n' <<<"$cp_deps" | grep -v '/org/openjfx/' | paste -sd:)
own=003_sepa/target/classes:001_evlanex/target/classes
[ "$module" = 002_evlanex ] && own="$own:002_evlanex/target/classes"

exec java --module-path "$fx" --add-modules javafx.controls,javafx.fxml,javafx.web,javafx.swing \
  --add-exports=java.xml/com.sun.org.apache.xerces.internal.impl.xpath=ALL-UNNAMED \
  --add-exports=java.xml/com.sun.org.apache.xerces.internal.xni.parser=ALL-UNNAMED \
  --add-exports=java.base/sun.reflect.generics.reflectiveObjects=ALL-UNNAMED \
  -cp "$own:$rest" "$main" "${@:2}"
