#!/usr/bin/env bash
# Starts the main program (fr.evlanex.app.main.MainApp), or with `data` the recovery program
# DATAGestionLocative. PUBLIC (default: ./PUBLIC) holds the data folder $PUBLIC/EVLANEX/GestionLocative,
# which is laid from 001_evlanex/data on the first start (existing files are kept), with the compiled
# reports and the template company databases that company creation copies.
set -euo pipefail
cd "$(dirname "$0")"
root=$PWD
export PUBLIC="${PUBLIC:-$root/PUBLIC}"
case "${1:-}" in
  data) module=002_evlanex; main=fr.evlanex.app.main.DATAGestionLocative ;;
  *)    module=001_evlanex; main=fr.evlanex.app.main.MainApp ;;
esac

# 002 and what it uses (003, 001); 002's package also makes DATAGestionLocative.jar and its lib/
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -pl 002_evlanex -am
deps=$(cat "$module/target/classpath.txt")
fx=$(tr ':' '\n' <<<"$deps" | grep '/org/openjfx/' | paste -sd:)
rest=$(tr ':' '\n' <<<"$deps" | grep -v '/org/openjfx/' | paste -sd:)
own="$root/003_sepa/target/classes:$root/001_evlanex/target/classes"
[ "$module" = 002_evlanex ] && own="$own:$root/002_evlanex/target/classes"

mainDir="$PUBLIC/EVLANEX/GestionLocative"
mkdir -p "$mainDir/rapports/jasper"
cp -rn 001_evlanex/data/. "$mainDir/"
cp -n 001_evlanex/target/rapports/jasper/*.jasper "$mainDir/rapports/jasper/"
# The recovery program that Maintenance starts as java -jar data/DATAGestionLocative.jar
mkdir -p "$mainDir/data"
cp -r 002_evlanex/target/DATAGestionLocative.jar 002_evlanex/target/lib "$mainDir/data/"
# The shared databases (the launcher clears their tab locks before it migrates them) and the two
# template company databases, made from their first migration
for base in Application Societe Metier Compta; do
  if [ ! -f "$mainDir/bd/ges$base.mv.db" ]; then
    low=$(tr 'A-Z' 'a-z' <<<"$base")
    java -cp "$rest" org.h2.tools.RunScript -url "jdbc:h2:file:$mainDir/bd/ges$base" -user evlanex -password evlanex \
      -script "$(ls 001_evlanex/src/main/resources/db/migration/$low/V1__*.sql)"
  fi
done

# The home tab loads the company logo relative to the working folder, as images/societe/accueil/logo.png
cd "$mainDir"
# The program reads the French labels of the dialog buttons ("Oui"), so it runs in a French locale. The options
# are exported (read by every java started), so the recovery program started from Maintenance gets JavaFX too.
export JDK_JAVA_OPTIONS="-Duser.language=fr -Duser.country=FR --module-path $fx --add-modules javafx.controls,javafx.fxml,javafx.web,javafx.swing \
  --add-exports=java.xml/com.sun.org.apache.xerces.internal.impl.xpath=ALL-UNNAMED \
  --add-exports=java.xml/com.sun.org.apache.xerces.internal.xni.parser=ALL-UNNAMED \
  --add-exports=java.base/sun.reflect.generics.reflectiveObjects=ALL-UNNAMED"
exec java -cp "$own:$rest" "$main" "${@:2}"
