/* Stand-in for the outside information service, written from this project's calls: it keeps the refresh options. */
package com.ralnoro.services.information;

import java.util.HashMap;
import java.util.Map;

public class InformationService implements InformationServiceInterface {
  private final Map _options = new HashMap();

  public Object getOption(int option) {
    return _options.get(Integer.valueOf(option));
  }

  public void setOption(int option, Object value) {
    _options.put(Integer.valueOf(option), value);
  }
}
