package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.model.markup.IUploadContext;

/**
 * <p/>
 * This class defines the interface to add additional information to a form submit
 * request.  Form parameters and upload contexts can be added to the form. Another
 * object that implements this interface is responsible for directly converting the
 * submit requests into a request in order to pass the information over the wire.  <p/>
 * 
 */
public interface FormSubmitRequestHandler
{
   /**
    * Add an additional request parameter to the form submit request.  Right now,
    * the consumer does not allow you to override or remove parameters created from
    * fields either in the original form submit request from the producer manually from the
    * consumer.
    *
    * @param name The name of the request parameter
    * @param value The value to set for the request parameter. Cannot be null.
    */
   public void addFormParameter(String name, String value);

   /**
    * Add an additional set of request paramters to the form submit request.  Right now,
    * the consumer does not allow you to override or remove parameters created from
    * fields either in the original form submit request from the producer manually from the
    * consumer.
    *
    * @param name The name of the request parameter
    * @param values The values to set for the request parameter. Cannot be null.
    */
   public void addFormParameter(String name, String[] values);

   /**
    * Add an upload context to be sent with the form submit request. The object will
    * be populated with values and then sent as an additional form parameter when
    * the form is submitted.
    *
    * @return the upload context that was added
    */
   public IUploadContext addUploadContext();
}
