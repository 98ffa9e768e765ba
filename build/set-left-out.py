#!/usr/bin/env python3
"""Rewrites the pom's <app.leftOut> list from a file of paths (relative to src/main/java), one a line."""
import re, sys
paths = sorted({l.strip() for l in open(sys.argv[1]) if l.strip()})
pom = open('pom.xml', encoding='utf-8').read()
body = ''.join('      ' + p + '\n' for p in paths)
pom = re.sub(r'<app\.leftOut>.*?</app\.leftOut>', lambda m: '<app.leftOut>\n' + body + '    </app.leftOut>', pom, flags=re.S)
open('pom.xml', 'w', encoding='utf-8').write(pom)
print(len(paths), 'left out')
