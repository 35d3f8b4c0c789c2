#!/usr/bin/env bash
# Installs react-native 0.63.5's Android AAR into the local Maven repository (run once before the build; .ci/run
# does). No Maven repository serves it: it ships only inside the npm package (android/com/facebook/react/...).
# It is installed with a plain POM; the artifacts its own POM names are declared in pom.xml.
set -euo pipefail
v=0.63.5
repo="${MAVEN_REPO:-$HOME/.m2/repository}"
[ -f "$repo/com/facebook/react/react-native/$v/react-native-$v.aar" ] && exit 0
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
(cd "$tmp" && npm pack "react-native@$v" --silent > /dev/null)
aar="package/android/com/facebook/react/react-native/$v/react-native-$v.aar"
tar -xzf "$tmp/react-native-$v.tgz" -C "$tmp" "$aar"
mvn -q -B install:install-file -Dfile="$tmp/$aar" -DgroupId=com.facebook.react -DartifactId=react-native \
  -Dversion="$v" -Dpackaging=aar -DgeneratePom=true
