package com.wm.streamprocessing;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.streamprocessing.operations.IntermediateConfig;
import com.wm.streamprocessing.operations.TerminalConfig;
import com.wm.streamprocessing.windowing.WindowConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds one process: an id, intermediate operations and terminal operations, and converts to and
 * from IData under the keys "processId", "intermediate" and "terminal".
 */
public class ProcessDefinition {

  /**
   * The identifier for the process.
   */
  private String processId;
  
  /**
   * Intermediate operations to be performed by the process.
   */
  private List<IntermediateConfig> intermediateConfigList = new LinkedList<IntermediateConfig>();
  
  /**
   * Terminal operations to be performed by the process.
   */
  private List<TerminalConfig> terminalConfigList = new LinkedList<TerminalConfig>();

  /**
   * Default constructor.
   */
  public ProcessDefinition() {
  }
  
  /**
   * Construct from IData.
   * 
   * @param data the IData used to setup the object.
   */
  public ProcessDefinition(IData data) {
    // A null argument leaves both lists empty and processId null, because setFromData returns at
    // once.
    setFromData(data);
  }
  
  /**
   * Get the processId.
   * 
   * @return processId the identifier for the process.
   */
  public String getProcessId() {
    return processId;
  }

  /**
   * Set the processId.
   * 
   * @param processId the identifier for the process.
   */
  public void setProcessId(String processId) {
    this.processId = processId;
  }

  /**
   * Get the list of intermediate operations.
   * 
   * @return intermediateConfigList the operations to be performed by the process.
   */
  public List<IntermediateConfig> getIntermediateConfigList() {
    // Returns the live list, so changes by the caller change this definition.
    return intermediateConfigList;
  }

  /**
   * Set the list of intermediate operations.
   * 
   * @param intermediateConfigList the operations to be performed by the process.
   */
  public void setIntermediateConfigList(List<IntermediateConfig> intermediateConfigList) {
    // Null is accepted; getAsData then omits the "intermediate" key, and setFromData would throw
    // on add.
    this.intermediateConfigList = intermediateConfigList;
  }

  /**
   * Get the list of terminal operations.
   * 
   * @return terminalConfigList the operations to be performed by the process.
   */
  public List<TerminalConfig> getTerminalConfigList() {
    return terminalConfigList;
  }

  /**
   * Set the list of terminal operations.
   * 
   * @param terminalConfigList the operations to be performed by the process.
   */
  public void setTerminalConfigList(List<TerminalConfig> terminalConfigList) {
    this.terminalConfigList = terminalConfigList;
  }
  
  /**
   * Get data representing the object.
   * 
   * @return IData the object as data.
   */
  public IData getAsData(){
    // Each list is written as an IData array in list order, so reading it back keeps the operation
    // order.
    IData data = IDataFactory.create();
    IDataCursor ic = data.getCursor();
    
    // add the processId
    IDataUtil.put(ic, "processId", processId);

    // add intermediate operations
    if (intermediateConfigList != null) {
      List<IData> list = new ArrayList<IData>();
      for(IntermediateConfig operation : intermediateConfigList) {
        list.add(operation.getAsData());
      }
      // Sized from the source list; list.toArray fills it in place when the sizes match, as they
      // do here.
      IData[] dataArray = new IData[intermediateConfigList.size()];
      dataArray = list.toArray(dataArray);
      IDataUtil.put(ic, "intermediate", dataArray);
    }
    
    // add terminal operations
    if (terminalConfigList != null) {
      List<IData> list = new ArrayList<IData>();
      for(TerminalConfig operation : terminalConfigList) {
        list.add(operation.getAsData());
      }
      IData[] dataArray = new IData[terminalConfigList.size()];
      dataArray = list.toArray(dataArray);
      IDataUtil.put(ic, "terminal", dataArray);
    }
    return data;
  }
  
  /**
   * Set up the object from data.
   * 
   * @param data the data used to setup the object.
   */
  public void setFromData(IData data) {
    // Null input is ignored and leaves the current state unchanged.
    if (data == null) {
      return;
    }
    
    IDataCursor ic = data.getCursor();
    
    // A missing "processId" sets processId to null, overwriting any earlier value.
    processId = IDataUtil.getString(ic, "processId");

    // Parsed operations are appended to the existing list, so calling this twice duplicates
    // entries.
    IData[] intermediateOpDataArray = IDataUtil.getIDataArray(ic, "intermediate");
    if (intermediateOpDataArray != null && intermediateOpDataArray.length > 0) {
      int x = 1;
      for (IData intermediateOpData : intermediateOpDataArray) {
        // create the appropriate operation object based on type found in data
        try {
          // An element that newInstance rejects with any exception is dropped, so the list can end
          // up shorter than the array, or empty.
          intermediateConfigList.add(IntermediateConfig.newInstance(intermediateOpData));
        } catch (Exception e) {
          // skip unknown IntermediateOperations
        }
      }
    }
    IData[] terminalOpDataArray = IDataUtil.getIDataArray(ic, "terminal");
    if (terminalOpDataArray != null && terminalOpDataArray.length > 0) {
      int x = 1;
      for (IData terminalOpData : terminalOpDataArray) {
        // create the appropriate operation object based on type found in data
        try {
          terminalConfigList.add(TerminalConfig.newInstance(terminalOpData));
        } catch (Exception e) {
          // skip unknown TerminalOperations
        }
      }
    }
  }
  
  /**
   * Validate the process defination, ensuring at least one 
   * terminal operation exists if the window type is not 
   * SINGLE_EVENT.
   * 
   * @param windowConfig the {@link WindowConfig} to be validated.
   */
  public void validate(WindowConfig windowConfig) {
    // Throws NullPointerException when windowConfig or its type is null. A SINGLE_EVENT window may
    // have no terminal operation; any other window needs at least one.
    if (!windowConfig.getType().equals(WindowConfig.WindowType.SINGLE_EVENT) && 
        (terminalConfigList == null || terminalConfigList.isEmpty())) {
      throw new IllegalArgumentException("ProcessDefinition is invalid. A terminal operation is required when streaming events."); 
    }
  }
}
