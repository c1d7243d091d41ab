package de.ixvinix.security.os;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The user and the system (host name) this process runs on, as the auth server's domainuser
 * {@literal <user>@<system>} needs them.
 */
public class OSInfo
{
  /**
   * @return the name of the user running this process.
   * @throws IxvinixException if the system does not tell the user name.
   */
  public String getUserName() throws IxvinixException
  {
    final String user = System.getProperty("user.name");
    if (user == null || user.isEmpty())
    {
      throw new IxvinixException(IxvinixErrorID.ERR_CANNOT_RETRIEVE_USER, "security", "OS info", "OSInfo.getUserName");
    }
    return user;
  }

  /**
   * @return the host name of this machine.
   * @throws IxvinixException if the host name cannot be read.
   */
  public String getSystem() throws IxvinixException
  {
    try
    {
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_CANNOT_RETRIEVE_HOSTNAME, "security", "OS info", "OSInfo.getSystem", e);
    }
  }
}
