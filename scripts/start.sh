#!/usr/bin/env bash
# Start the app in its host (Robolectric) against the backend stand-in; reads taps from stdin.
#   bash scripts/start.sh            (interactive)     bash scripts/start.sh < steps.txt
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test \
  -Dmdep.outputFile=target/test-classpath.txt < /dev/null > target/start-build.log 2>&1 || { cat target/start-build.log; exit 1; }
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.app.duolaimi.host.AppHost 2> target/start-app.log
