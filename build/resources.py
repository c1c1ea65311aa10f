#!/usr/bin/env python3
"""Resource step of the Maven build (run by exec-maven-plugin in generate-sources).

Unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes,
test-only ones into target/test-classes), links src/main/res with their res through Debian's aapt
against framework-res.apk into target/resources.ap_, writes the library packages' R classes to
target/generated-sources/r, pins every app resource to the id that the committed R.java gives it,
and writes Robolectric's com/android/tools/test_config.properties."""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, 'target')
res = os.path.join(root, 'src/main/res')
manifest = os.path.join(root, 'src/main/AndroidManifest.xml')
r_java = os.path.join(root, 'src/main/java/com/elleto/queuescreen/R.java')
framework = '/usr/share/android-framework-res/framework-res.apk'
gen = os.path.join(target, 'generated-sources/r')
if not shutil.which('aapt') or not os.path.exists(framework):
    sys.exit('resources.py: install Debian\'s aapt and android-framework-res (see README.md)')


def unpack(aar, dest_dir, classes):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest_dir)
    jar = os.path.join(dest_dir, 'classes.jar')
    if os.path.exists(jar):
        with zipfile.ZipFile(jar) as z:
            z.extractall(classes)
    for dirpath, _, files in os.walk(os.path.join(dest_dir, 'res')):
        for f in files:  # aapt v1 does not know aapt2's <id name="x"/>
            p = os.path.join(dirpath, f)
            if f.endswith('.xml') and 'values' in dirpath:
                text = open(p, encoding='utf-8').read()
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                if new != text:
                    open(p, 'w', encoding='utf-8').write(new)
    m = open(os.path.join(dest_dir, 'AndroidManifest.xml'), encoding='utf-8').read()
    return re.search(r'package="([^"]+)"', m).group(1)


main_aars = sorted(os.listdir(os.path.join(target, 'aars/main')))
res_dirs, packages = [], []
for name in sorted(os.listdir(os.path.join(target, 'aars/test'))):
    main = name in main_aars
    dest = os.path.join(target, 'aar', name[:-4])
    shutil.rmtree(dest, ignore_errors=True)
    package = unpack(os.path.join(target, 'aars/test', name), dest,
                     os.path.join(target, 'classes' if main else 'test-classes'))
    if main:
        packages.append(package)
        if os.path.isdir(os.path.join(dest, 'res')):
            res_dirs.append(os.path.join(dest, 'res'))

# public.xml pins each R.java field to its id; R field names use '_' where styles have '.'
have = set()
for d in os.listdir(res):
    for f in os.listdir(os.path.join(res, d)):
        if d.startswith('values'):
            text = open(os.path.join(res, d, f), encoding='utf-8').read()
            have.update(re.findall(r'<(\w+) name="([^"]+)"', text))
        else:
            have.add((d.split('-')[0], f.split('.')[0]))
public = os.path.join(target, 'public-res/values')
os.makedirs(public, exist_ok=True)
lines, missing = [], []
for kind, body in re.findall(r'class (\w+) \{(.*?)\}', open(r_java).read(), re.S):
    for field, value in re.findall(r'int (\w+) = (0x[0-9a-f]+);', body):
        name = field.replace('_', '.') if kind == 'style' else field
        lines.append(f'<public type="{kind}" name="{name}" id="{value}"/>')
        if kind == 'id':
            lines.append(f'<item type="id" name="{name}"/>')
        elif (kind, name) not in have:
            missing.append(f'{kind}/{name}')
if missing:
    sys.exit('resources.py: R.java names resources that src/main/res lacks: ' + ', '.join(missing))
open(os.path.join(public, 'public.xml'), 'w').write(
    '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n')

shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
apk = os.path.join(target, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors',
       '-M', manifest, '-I', framework, '-S', res, '-S', os.path.dirname(public)]
for d in res_dirs:
    cmd += ['-S', d]
cmd += ['--extra-packages', ':'.join(packages), '-J', gen, '-F', apk]
subprocess.run(cmd, check=True)
os.remove(os.path.join(gen, 'com/elleto/queuescreen/R.java'))  # the committed R.java stays

props = os.path.join(target, 'test-classes/com/android/tools')
os.makedirs(props, exist_ok=True)
open(os.path.join(props, 'test_config.properties'), 'w').write(
    f'android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n'
    'android_custom_package=com.elleto.queuescreen\n')
