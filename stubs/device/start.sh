#!/usr/bin/env bash
# Starts the fiscal device stand-in (FiscalDevice.java) behind a pseudo-terminal.
# Usage: stubs/device/start.sh PTY_PATH MODE LOG   (MODE register or printer)
# The program opens PTY_PATH when started with -Dgnu.io.rxtx.SerialPorts=PTY_PATH.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
exec socat pty,raw,echo=0,link="$1" EXEC:"java $here/FiscalDevice.java $2 $3"
