// Stand-in for the maker's native helper to the Windows registry and service
// manager, a host this machine lacks. The registry is kept in the JVM's system
// properties, each named <subKey>\<valueName> (a run can pass one with -D);
// services are only reported on stderr.
package InforTrend;

public class InforTrend_2 {
  public String GetValue(String subKey, String valueName) {
    return System.getProperty(subKey + "\\" + valueName);
  }

  public void DeleteKey(String keyName) {
    for (String name : System.getProperties().stringPropertyNames()) {
      if (name.equals(keyName) || name.startsWith(keyName + "\\")) {
        System.clearProperty(name);
      }
    }
    System.err.println("registry key deleted: " + keyName);
  }

  public void DoStopSvc(String service) {
    System.err.println("service stopped: " + service);
  }

  public void DelSvc(String service) {
    System.err.println("service deleted: " + service);
  }
}
