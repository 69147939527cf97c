#!/usr/bin/env bash
# The start command (README): builds what it needs, then runs the launcher tools/start/.../StartApp.kt under
# Robolectric. The picture of the screen needs Robolectric's native graphics, which run on x86-64 Linux only.
set -euo pipefail
cd "$(dirname "$0")/.."
graphics=LEGACY
[ "$(uname -m)" = x86_64 ] && graphics=NATIVE
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$graphics
