/*
 * Publishes a list of API beans to API Gateway in one synchronous run and records one result per
 * bean. execute first tests the connection, then passes each bean to an APIPublisherImpl built on
 * the same connection, and getState and getResults expose the progress and outcome afterwards. The
 * static connection list is shared by all instances and is only stored and returned here.
 */
package com.zallador.is.metadata.apigateway.publish;

import com.zallador.is.metadata.api.APIConnection;
import com.zallador.is.metadata.api.beans.APIBean;
import com.zallador.is.metadata.api.beans.APIPublishResult;
import com.zallador.is.metadata.api.publish.APIPublisher;
import com.zallador.is.metadata.api.publish.PublishEvent;
import com.zallador.is.metadata.api.publish.PublishState;
import com.zallador.is.metadata.resources.APMessageBundle;
import com.zallador.is.metadata.util.APLog;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the implementation for publish event for API Gateway.
 */

public class APIGatewayPublishEvent implements PublishEvent {

  private APIConnection connection;
  private List<APIBean> apiBeans;
  private PublishState state;
  private List<APIPublishResult> results;
  public static List<String> connectionList = null;

  public APIGatewayPublishEvent(APIConnection connection, List<APIBean> apiBeans) {
    this.connection = connection;
    this.apiBeans = apiBeans;
    this.results = new ArrayList<APIPublishResult>();
    // New events start as WAITING; execute moves them to STARTED and finally to COMPLETED, or
    // to CONNECTION_ERROR when the gateway cannot be reached.
    setState(PublishState.WAITING);
  }

  public static void setConnectionList(List<String> connList) {
    APIGatewayPublishEvent.connectionList = connList;
  }

  public static List<String> getConnectionList() {
    return APIGatewayPublishEvent.connectionList;
  }

  /**
   * Executes the publish event synchronously.
   */
  @Override
  public void execute() {
    setState(PublishState.STARTED);
    logInitiation();

    // Check if API Gateway connection can be established
    if (!connection.canCommunicateAPIGateway()) {
      // The run is not stopped here: the loop below still runs and records "Failure" for every
      // bean without calling the publisher.
      setState(PublishState.CONNECTION_ERROR);
    }

    APIPublisher publisher = new APIPublisherImpl(connection);

    for (APIBean apiBean : apiBeans) {
      APIPublishResult result = new APIPublishResult();
      result.setDescriptorName(apiBean.getDescriptorName());
      // Set even when publishing was skipped, so callers get one processed entry per bean.
      result.setProcessed(true);

      boolean publishResult = false;
      String publishResultStr = "Failure";

      if (!getState().equals(PublishState.CONNECTION_ERROR)) {
        publishResult = publisher.publish(apiBean);
      }

      if (publishResult) {
        publishResultStr = "Success";
      }
      result.setResult(publishResultStr);

      results.add(result);
    }

    // The final state is COMPLETED, or CONNECTION_ERROR if the test failed; a failed publish of a
    // single bean does not change it.
    if (!getState().equals(PublishState.CONNECTION_ERROR)) {
      setState(PublishState.COMPLETED);
    }
  }

  @Override
  public PublishState getState() {
    return state;
  }

  private void setState(PublishState state) {
    this.state = state;
  }

  @Override
  public List<APIPublishResult> getResults() {
    return results;
  }

  private void logInitiation() {
    // Logs the user and the comma separated descriptor names to be published
    if (null != this.apiBeans && this.apiBeans.size() != 0) {
      StringBuilder sb = new StringBuilder();
      for (APIBean temp : this.apiBeans) {
        // With beans "a:x" and "b:y" the logged list is "a:x,b:y", since a comma is added only
        // once the builder already holds a name; a null or empty list logs nothing.
        if (sb.length() != 0) {
          sb.append(',');
        }
        sb.append(temp.getDescriptorName());
      }

      APLog.debugPlus(APMessageBundle.API_GATEWAY_PUBLISH_INITIATED, connection.getUserName(),
          sb.toString());
    }
  }
}
