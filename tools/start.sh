#!/usr/bin/env bash
# The start: builds, starts the stand-ins, launches the manifest's LAUNCHER activity in Robolectric with the
# manifest's Application, prints the visible texts of the screen it reaches and writes target/start-screen.png.
# Given a test class's name instead, it runs that class the same way.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.cp
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/test.cp)" \
  org.junit.runner.JUnitCore "${1:-com.talletia.ai.speak.start.AppStart}"
