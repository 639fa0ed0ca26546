#!/usr/bin/env python3
"""Compiles the whole tree, the excluded files too, and reports every error per file.

  python3 build/compile-check.py            report: target/compile-check/errors.txt (all errors, by file)
                                            and target/compile-check/summary.tsv (file, part, errors, first error)
  python3 build/compile-check.py --only PATH...   the same for some files, against the rest of the build
  python3 build/compile-check.py --fixpoint rewrites excluded-sources.txt: drops the files that don't compile
                                            (and those that then stop compiling) until the rest compiles

Run from the project root after `mvn -B generate-sources` (it runs it when target/lib-classes is missing).
Kotlin goes first (it reads the Java sources), then javac with kotlinc's output on its class path.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile
from collections import defaultdict

ROOT = os.getcwd()
SRC = "src/main/java"
STUBS = "stubs"
OUT = "target/compile-check"
KOTLIN = "2.2.21"
M2 = os.path.expanduser("~/.m2/repository")
K_ERR = re.compile(r"^(?:file://)?(.+?\.(?:kt|java)):(\d+):(\d+): error: (.*)$")
J_ERR = re.compile(r"^(.+?\.java):(\d+): error: (.*)$")


def sh(cmd, **kw):
    return subprocess.run(cmd, capture_output=True, text=True, **kw)


def prepare():
    if not os.path.isdir("target/lib-classes") or not os.path.isfile("target/classpath.txt"):
        r = sh(["mvn", "-B", "-q", "generate-sources", "dependency:build-classpath",
                "-Dmdep.outputFile=target/classpath.txt", "-Dmdep.includeScope=compile"])
        if r.returncode:
            sys.exit(r.stdout[-3000:] + r.stderr[-3000:])
    cp = open("target/classpath.txt").read().strip()
    return cp + ":" + os.path.abspath("target/lib-classes")


def kotlin_compiler_cp():
    jars = [f"org/jetbrains/kotlin/kotlin-compiler-embeddable/{KOTLIN}/kotlin-compiler-embeddable-{KOTLIN}.jar",
            f"org/jetbrains/kotlin/kotlin-stdlib/{KOTLIN}/kotlin-stdlib-{KOTLIN}.jar",
            f"org/jetbrains/kotlin/kotlin-script-runtime/{KOTLIN}/kotlin-script-runtime-{KOTLIN}.jar",
            f"org/jetbrains/kotlin/kotlin-daemon-embeddable/{KOTLIN}/kotlin-daemon-embeddable-{KOTLIN}.jar",
            "org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar",
            "org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar",
            "org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar",
            "org/jetbrains/annotations/13.0/annotations-13.0.jar"]
    missing = [j for j in jars if not os.path.isfile(os.path.join(M2, j))]
    if missing:
        sh(["mvn", "-B", "-q", "dependency:get", f"-Dartifact=org.jetbrains.kotlin:kotlin-compiler-embeddable:{KOTLIN}"])
    return ":".join(os.path.join(M2, j) for j in jars)


def all_sources():
    files = []
    for base in (SRC, STUBS):
        for d, _, names in os.walk(base):
            files += [os.path.join(d, n) for n in names if n.endswith((".java", ".kt"))]
    return sorted(files)


def excluded_list():
    if not os.path.isfile("excluded-sources.txt"):
        return {}
    out = {}
    for line in open("excluded-sources.txt"):
        if line.strip() and not line.lstrip().startswith("#"):
            path, _, why = line.strip().partition(" ")
            out[path] = why.strip()
    return out


def kotlinc(files, cp, dest):
    kt = [f for f in files if f.endswith(".kt")]
    shutil.rmtree(dest, ignore_errors=True)  # no classes of files dropped in an earlier round
    os.makedirs(dest, exist_ok=True)
    if not kt:
        return {}
    args = os.path.join(OUT, "kotlinc.args")
    with open(args, "w") as fh:
        fh.write("\n".join(["-jvm-target", "17", "-no-stdlib", "-no-reflect", "-nowarn", "-module-name", "wavetvplayer",
                            "-Xnullability-annotations=@android.annotation:warn",
                            "-classpath", cp, "-d", dest] + files))
    r = sh(["java", "-Xmx8g", "-Xss8m", "-cp", kotlin_compiler_cp(), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
            "@" + args])
    return parse(r.stdout + r.stderr, K_ERR, 4, "kotlinc", r.returncode)


def javac(files, cp, dest, check):
    java = [f for f in files if f.endswith(".java")]
    os.makedirs(dest, exist_ok=True)
    if not java:
        return {}
    args = os.path.join(OUT, "javac.args")
    with open(args, "w") as fh:
        fh.write("\n".join(java))
    # Lombok is the one annotation processor Maven runs (it sits on the class path); the rest is generated already
    lombok = [j for j in cp.split(":") if "/org/projectlombok/lombok/" in j]
    proc = ["-processorpath", lombok[0]] if lombok else ["-proc:none"]
    cmd = ["javac", "-J-Xmx8g", "-J-Xss8m"] + proc + ["-nowarn", "-encoding", "UTF-8", "--release", "17",
           "-Xmaxerrs", "1000000", "-cp", cp, "-d", dest]
    if check:
        cmd.append("-XDshould-stop.ifError=FLOW")
    r = sh(cmd + ["@" + args])
    return parse(r.stdout + r.stderr, J_ERR, 3, "javac", r.returncode)


def parse(text, rx, msg_group, tool, rc):
    errors = defaultdict(list)
    lines = text.splitlines()
    for i, line in enumerate(lines):
        m = rx.match(line)
        if m:
            path = os.path.relpath(os.path.abspath(m.group(1)), ROOT)
            detail = next((l.strip() for l in lines[i + 1:i + 4] if l.strip().startswith("symbol:")), "")
            errors[path].append(f"{m.group(2)}: {m.group(msg_group)}" + (" (" + detail + ")" if detail else ""))
    if rc and not errors:
        errors["(" + tool + ")"].append(text[-2000:])
    return errors


def parts():
    table = {}
    p = os.path.join(ROOT, "..", "shared", "gaps", "parts.tsv")
    if os.path.isfile(p):
        for line in open(p):
            f, _, part = line.rstrip("\n").partition("\t")
            table[f] = part
    return table


def write_report(errors, files):
    os.makedirs(OUT, exist_ok=True)
    part = parts()
    with open(os.path.join(OUT, "errors.txt"), "w") as fh:
        for f in sorted(errors):
            fh.write(f"== {f} ({len(errors[f])})\n" + "".join(f"  {e}\n" for e in errors[f]))
    with open(os.path.join(OUT, "summary.tsv"), "w") as fh:
        fh.write("file\tpart\terrors\tfirst error\n")
        for f in sorted(errors):
            fh.write(f"{f}\t{part.get(f, '-')}\t{len(errors[f])}\t{errors[f][0][:200]}\n")
    bad = len([f for f in errors if f in files])
    print(f"compile-check: {bad} of {len(files)} files have errors; {sum(map(len, errors.values()))} errors;"
          f" see {OUT}/errors.txt and {OUT}/summary.tsv")


def report(only):
    cp = prepare()
    os.makedirs(OUT, exist_ok=True)
    files = all_sources()
    if only:
        excl = excluded_list()
        files = [f for f in files if f not in excl or f in only]
    errors = kotlinc(files, cp, OUT + "/kotlin")
    # javac sees kotlinc's output; when kotlinc failed it sees the Kotlin classes of the last build instead
    kcp = cp + ":" + os.path.abspath(OUT + "/kotlin") + ":" + os.path.abspath("target/classes")
    for f, e in javac(files, kcp, OUT + "/java", True).items():
        errors[f] += e
    if only:
        errors = {f: e for f, e in errors.items() if f in only or f.startswith("(")}
    write_report(errors, files)


def first_reason(errs):
    e = errs[0].split(": ", 1)[-1]
    return re.sub(r"\s+", " ", e)[:140]


def drop_failing(tool, errors, keep, stubs, why, round_):
    """Drops the files with errors from keep, noting the first error of each in why."""
    if any(f.startswith("(") for f in errors):
        sys.exit(tool + " failed without file errors:\n" + "\n".join(errors[next(iter(errors))]))
    bad = [f for f in errors if f in keep]
    if not bad and any(f in stubs for f in errors):
        sys.exit("errors in stubs/: " + ", ".join(f for f in errors if f in stubs))
    print(f"round {round_}: {tool}: {len(bad)} files with errors", flush=True)
    for f in bad:
        why[f] = tool + ": " + first_reason(errors[f])
    return [f for f in keep if f not in errors], bad


def fixpoint():
    cp = prepare()
    os.makedirs(OUT, exist_ok=True)
    files = [f for f in all_sources()]
    why = {}
    stubs = [f for f in files if f.startswith(STUBS + "/")]
    keep = [f for f in files if f.startswith(SRC + "/")]
    round_ = 0
    while True:
        round_ += 1
        while True:
            keep, bad = drop_failing("kotlinc", kotlinc(keep + stubs, cp, OUT + "/kotlin"), keep, stubs, why, round_)
            if not bad:
                break
        jerr = javac(keep + stubs, cp + ":" + os.path.abspath(OUT + "/kotlin"), OUT + "/java", False)
        keep, bad = drop_failing("javac", jerr, keep, stubs, why, round_)
        if not bad:
            break
    old = excluded_list()
    with open("excluded-sources.txt", "w") as fh:
        fh.write("# Files that don't compile yet: path, then the first error (build/compile-check.py --fixpoint).\n")
        fh.write("# The build compiles every other file of src/main/java. This list only shrinks.\n")
        for f in sorted(set(why) | (set(old) & set(why))):
            keep_old = "set apart" in old.get(f, "")  # a set-apart file keeps its reason
            fh.write(f"{f} {old[f] if keep_old else why.get(f) or old.get(f)}\n")
    print(f"fixpoint: {len(keep)} files compile, {len(why)} excluded")


if __name__ == "__main__":
    if "--fixpoint" in sys.argv:
        fixpoint()
    else:
        only = [a for a in sys.argv[1:] if not a.startswith("--")]
        report(set(only))
