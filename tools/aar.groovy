// Run by gmavenplus at 'initialize' (bindings: project, session, log). See the comment in pom.xml.
import java.util.zip.*
import groovy.xml.*
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource

def target = new File(project.build.directory)
// Kotlin source dirs beside Maven's src/main/java and src/test/java
['src/main/kotlin'].collect { new File(project.basedir, it) }.findAll { it.directory }.each { project.addCompileSourceRoot(it.path) }
['src/test/kotlin', 'stubs'].collect { new File(project.basedir, it) }.findAll { it.directory }.each { project.addTestCompileSourceRoot(it.path) }
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true; jarHandler.language = 'java'; jarHandler.extension = 'jar'
def aarDir = new File(target, 'aar'); aarDir.mkdirs()
def libs = []   // [package, resDir, manifest] of every AAR
project.artifacts.findAll { it.type == 'aar' && it.file?.name?.endsWith('.aar') }.each { a ->
  def name = "${a.groupId}__${a.artifactId}-${a.version}"
  def jar = new File(aarDir, name + '.jar'), res = new File(aarDir, name + '-res')
  new ZipFile(a.file).withCloseable { z ->
    if (!jar.exists() || jar.lastModified() < a.file.lastModified()) {
      // classes.jar, plus the classes of any libs/*.jar, in one jar
      def seen = [] as Set
      jar.withOutputStream { os -> new ZipOutputStream(os).withCloseable { out ->
        z.entries().findAll { it.name == 'classes.jar' || (it.name.startsWith('libs/') && it.name.endsWith('.jar')) }.each { e ->
          def zin = new ZipInputStream(z.getInputStream(e))
          for (def ie = zin.nextEntry; ie != null; ie = zin.nextEntry) {
            if (ie.directory || !seen.add(ie.name)) continue
            out.putNextEntry(new ZipEntry(ie.name)); out << zin; out.closeEntry()
          }
        }
      } }
      res.deleteDir()
      z.entries().findAll { it.name.startsWith('res/') && !it.directory }.each { e ->
        def f = new File(res, e.name.substring(4)); f.parentFile.mkdirs()
        if (e.name ==~ 'res/values[^/]*/.*\\.xml')   // aapt 1 lacks aapt2's <id name="x"/> shorthand
          f.text = z.getInputStream(e).getText('UTF-8').replaceAll(/<id\s+name="([^"]*)"\s*\/>/, '<item name="$1" type="id"/>')
        else f.withOutputStream { it << z.getInputStream(e) }
      }
    }
    def m = z.getEntry('AndroidManifest.xml')
    if (m) libs << [new XmlSlurper().parse(z.getInputStream(m)).@package.text(), res, z.getInputStream(m).getText('UTF-8')]
  }
  a.file = jar
  a.artifactHandler = jarHandler
}

// Android resources for Robolectric, when the project has a manifest
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
if (!manifest.exists()) return
def aaptDir = new File(target, 'aapt'); aaptDir.mkdirs()
// naive manifest merge: the <activity> entries of the AARs (e.g. ui-test-manifest's ComponentActivity)
def app = new XmlParser(false, false).parse(manifest)
def known = app.application.activity.collect { it.'@android:name' } as Set
libs.each { l ->
  new XmlParser(false, false).parseText(l[2]).application.activity.each { act ->
    if (known.add(act.'@android:name')) app.application[0].append(act)
  }
}
def merged = new File(aaptDir, 'AndroidManifest.xml')
merged.withWriter('UTF-8') { w -> new XmlNodePrinter(new PrintWriter(w)).print(app) }
def rDir = new File(target, 'generated-sources/aapt')
rDir.deleteDir(); rDir.mkdirs()
def androidJar = new File(session.localRepository.basedir,
    "org/robolectric/android-all/${project.properties['aapt.android-all.version']}/android-all-${project.properties['aapt.android-all.version']}.jar")
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', merged.path, '-I', androidJar.path,
           '-F', new File(aaptDir, 'resources.ap_').path, '-J', rDir.path]
def appRes = new File(project.basedir, 'src/main/res')
if (appRes.directory) cmd += ['-S', appRes.path]
libs.findAll { it[1].directory }.each { cmd += ['-S', it[1].path] }
def pkgs = libs*.get(0).unique() - [app.@package]
if (pkgs) cmd += ['--extra-packages', pkgs.join(':')]
def p = cmd.execute(); def err = new StringBuffer(); p.consumeProcessErrorStream(err); p.inputStream.text
if (p.waitFor() != 0) throw new RuntimeException("aapt failed: ${err}\n${cmd.join(' ')}")
// the app's own R.java, if the project keeps one in its sources, wins over aapt's
def ownR = "${app.@package.replace('.', '/')}/R.java"
if (project.compileSourceRoots.any { new File(it, ownR).exists() }) new File(rDir, ownR).delete()
project.addCompileSourceRoot(rDir.path)
def cfgDir = new File(target, 'generated-test-resources/aapt'), cfg = new File(cfgDir, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${merged.path}
android_resource_apk=${new File(aaptDir, 'resources.ap_').path}
android_custom_package=${app.@package}
"""
project.addTestResource(new Resource(directory: cfgDir.path))
log.info("aapt: ${libs.size()} AARs, resources in ${aaptDir}")
