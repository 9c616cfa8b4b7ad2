// Android build step for Maven: puts each AAR's classes on the classpath, links the resources of
// the plug-in and its AARs with Debian's aapt (generating R), and points Robolectric at them.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
def genDir = new File(target, 'generated-sources/aapt')
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'

def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.language = 'java'

def resDirs = []
def extraPackages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) {
        dir.mkdirs()
        new java.util.zip.ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.withOutputStream { it << zip.getInputStream(e) }
            }
        }
        def res = new File(dir, 'res')
        if (res.exists()) {
            // Debian's aapt v1 does not read two aapt2 forms: rewrite them in the copies
            res.eachFileRecurse { f ->
                if (f.name.endsWith('.xml')) {
                    def text = f.getText('UTF-8')
                    def fixed = text.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    fixed = fixed.replaceAll(/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/, '$1')
                    fixed = fixed.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
                    if (fixed != text) f.setText(fixed, 'UTF-8')
                }
            }
        }
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = handler
    def rTxt = new File(dir, 'R.txt')
    if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res')
    if (rTxt.exists() && rTxt.length() > 0) {
        def m = new File(dir, 'AndroidManifest.xml').getText('UTF-8') =~ /package="([^"]+)"/
        if (m.find()) extraPackages << m.group(1)
    }
}

genDir.mkdirs()
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifest.path, '-I', frameworkRes,
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-J', genDir.path, '-F', apk.path]
if (extraPackages) cmd += ['--extra-packages', extraPackages.unique().join(':')]
def proc = cmd.execute()
def out = new StringBuffer(), err = new StringBuffer()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) {
    throw new IllegalStateException("aapt failed:\n$out\n$err")
}
project.addCompileSourceRoot(genDir.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)
project.addTestCompileSourceRoot(new File(base, 'example').path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=com.galdetix.android.dronehone.plugin
"""
