#!/usr/bin/env python3
"""Stand-in for the SERIAL-GW gateway (the RS232/RS485 to KNX device), for machines that have none.

It is not the gateway: it opens a pseudo-terminal, links its terminal end at /dev/ttyGW0 (or at the path
given as the first argument) and keeps that end open, so that the configurator can connect to it again and
again. It prints every line the configurator sends and answers the few lines that the configurator reads:
  version          -> Version ...
  knxgetphys       -> PHYSICALADDRESS: n   (the physical address it holds, first 1.1.1 = 4353)
  n knxsetphys     -> holds n from then on
  "DONE" type      -> DONE
  memstat          -> Heap:, then Curr: <bytes received> Items: <definitions (lines beginning ':') received>
Anything else gets no answer. Answers end with CR, as the gateway's do.
"""
import os
import pty
import re
import select
import signal
import sys
import tty

link = sys.argv[1] if len(sys.argv) > 1 else "/dev/ttyGW0"
master, terminal = pty.openpty()
tty.setraw(terminal)
if os.path.lexists(link):
    os.remove(link)
os.symlink(os.ttyname(terminal), link)
signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))

phys = 4353
received = 0
definitions = 0
pending = b""


def answer(*lines):
    for line in lines:
        os.write(master, line.encode() + b"\r")


try:
    while True:
        select.select([master], [], [])
        data = os.read(master, 4096)
        received += len(data)
        pending += data
        while b"\n" in pending:
            raw, pending = pending.split(b"\n", 1)
            line = raw.decode("latin-1").strip()
            print(line, flush=True)
            if line.startswith(":"):
                definitions += 1
            setphys = re.fullmatch(r"(\d+) knxsetphys", line)
            if line == "version":
                answer("Version SERIAL-GW stand-in 1.0")
            elif line == "knxgetphys":
                answer("PHYSICALADDRESS: %d" % phys)
            elif setphys:
                phys = int(setphys.group(1))
            elif line == '"DONE" type':
                answer("DONE")
            elif line == "memstat":
                answer("Heap:", "Curr: %d Items: %d" % (received, definitions))
finally:
    os.remove(link)
