/*
 * Runs the WSRP performBlockingInteraction call for a consumer request, building on the shared
 * request flow of the markup-service base class. preProcess gets the producer proxy, records
 * whether it is local and, for a remote producer with streamed upload on, attaches the raw HTTP
 * body as a binary part. addBodyContent covers the other upload mode: for a multipart form post
 * with read upload on and streaming off, it reads the body into upload contexts before the base
 * class writes the body. invoke sends the message, copies response cookies, publishes any
 * interaction response state on the request and registers any returned session ID.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.consumer.l10n.ConsumerExceptionTextFormatter;
import com.bea.wsrp.consumer.registry.ProducerRegistry;
import com.bea.wsrp.ext.holders.InteractionResponseState;
import com.bea.wsrp.model.markup.IUploadContext;
import com.bea.wsrp.proxy.MarkupService;
import com.bea.wsrp.proxy.ServiceBase;
import com.bea.wsrp.transport.soap.BinaryPart;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;
import com.bea.wsrp.transport.soap.ParameterPart;
import com.bea.wsrp.transport.soap.nativ.BufferingParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

public class BlockingInteractionService extends AbstractMarkupService<BlockingInteractionRequestContext, BlockingInteractionResponseContext>
{
    private static final Debug DEBUG = Debug.getInstance(BlockingInteractionService.class);

    /**
     * The one shared instance; the class holds no per-request fields, so all request state lives
     * in the context objects passed in.
     */
    private static final BlockingInteractionService INSTANCE = new BlockingInteractionService();

    public static BlockingInteractionService getInstance()
    {
        return INSTANCE;
    }

    protected MarkupService preProcess(BaseRequestContext requestContext) throws MessageException, IOException {
        MarkupService proxy = super.preProcess(requestContext);
        // The local flag is stored on the context because addBodyContent reads it back from there
        // to decide whether to buffer uploads.
        requestContext.setLocal(proxy.isLocal());

        // Streaming only applies to remote producers; the servlet input stream is handed on as is,
        // without being read into memory here.
        if(((BlockingInteractionRequestContext)requestContext).isStreamUploadOn()
                && !proxy.isLocal()) {

            InputStream source = requestContext.getHttpServletRequest().getInputStream();
            Map<String, List<String>> headers = getMimeHeaders(requestContext.getHttpServletRequest());
            requestContext.getSoapMessage().createBinaryPart(headers, source);
        }
        
        return proxy;
    }

    protected BlockingInteractionResponseContext invoke(MarkupService proxy,
                                                        BaseRequestContext requestContext)
            throws MessageException, IOException {

        Message responseMessage =
                proxy.performBlockingInteraction(requestContext.getSoapMessage());

        // Cookies from the producer's response are copied before the response context is built
        // from the same message.
        addResponseCookies(proxy, requestContext, responseMessage);

        BlockingInteractionResponseContext responseContext =
                new BlockingInteractionResponseContext(
                        responseMessage,
                        (BlockingInteractionRequestContext) requestContext,
                        requestContext.getHttpServletResponse());

        // The state is exposed as a request attribute under InteractionResponseState.KEY only when
        // the response carried one.
        if(responseContext.getInteractionResponseState() != null) {
            requestContext.getHttpServletRequest().setAttribute(
                    InteractionResponseState.KEY,
                    responseContext.getInteractionResponseState());
        }

        // A session ID returned by the producer is stored per producer handle, so later calls to
        // the same producer can reuse it.
        if (null != responseContext.getSessionID())
        {
            SessionManager.getInstance().
                    registerSessionID(
                            requestContext.getHttpServletRequest(),
                            requestContext.getProducerInfo().getProducerHandle(),
                            responseContext.getSessionID());
        }
        return responseContext;
    }

    /**
     * Builds a response context from the request context and servlet response alone, with no SOAP
     * response message.
     */
    protected BlockingInteractionResponseContext createResponseContext(BaseRequestContext requestContext, HttpServletResponse httpServletResponse) {
        return new BlockingInteractionResponseContext(
                (BlockingInteractionRequestContext) requestContext,
                httpServletResponse);
    }

    /**
     * Collects every Content-Type value and skips nulls, leaving the key out if none remain.
     * Content-Length is always set and is "-1" when the servlet reports an unknown length.
     * Content-Transfer-Encoding holds the request's character encoding, which may be a null entry.
     */
    private Map<String, List<String>> getMimeHeaders(HttpServletRequest httpServletRequest) {

        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        List<String> list;

        Enumeration contentTypes = httpServletRequest.getHeaders("Content-Type");
        list = new ArrayList<String>();
        while (contentTypes.hasMoreElements()) {
            String value = (String) contentTypes.nextElement();
            if (value != null)  list.add(value);
        }
        if (!list.isEmpty()) headers.put("Content-Type", list);

        list = new ArrayList<String>(1);
        list.add(String.valueOf(httpServletRequest.getContentLength()));
        headers.put("Content-Length", list);

        list = new ArrayList<String>(1);
        list.add(httpServletRequest.getCharacterEncoding());
        headers.put("Content-Transfer-Encoding", list);

        return headers;
    }
    
    public QName getBodyType() {
        return new QName("urn:oasis:names:tc:wsrp:v1:types", "performBlockingInteraction");
    }

	public void addBodyContent(ServiceBase proxy, BaseRequestContext requestContext)
        throws MessageException, IOException {

        assert (requestContext instanceof BlockingInteractionRequestContext);

        BlockingInteractionRequestContext blockingInteractionRequestContext =
                (BlockingInteractionRequestContext) requestContext;

        String contentType = requestContext.getHttpServletRequest().getContentType();
        // All four conditions must hold. A streamed upload was already attached in preProcess, and
        // a local producer is not given buffered upload contexts.
        if (contentType != null && contentType.startsWith("multipart/form-data") &&
            blockingInteractionRequestContext.isReadUploadOn() &&
            !blockingInteractionRequestContext.isStreamUploadOn() &&
            !requestContext.isLocal()) {

            addUploadContexts(blockingInteractionRequestContext);
        }

        super.addBodyContent(proxy, requestContext);
    }

    private static void addUploadContexts(BlockingInteractionRequestContext requestContext)
            throws IOException {

        HttpServletRequest httpServletRequest = requestContext.getHttpServletRequest();

        // When the context reports uploaded data as already accessed, its stored copy is read
        // instead of the servlet input stream.
        InputStream inputStream = requestContext.isUploadedDataAccessed() ?
                requestContext.getUploadedData() :
                httpServletRequest.getInputStream();

        addUploadContexts (requestContext, requestContext.getServletContext(),
                httpServletRequest, inputStream);
    }

    /**
     * Package-level so other form-submit handlers can share it. The registry decides the mode:
     * split the multipart body into form parameters and one upload context per file, or pass the
     * whole body as a single upload context.
     */
    static void addUploadContexts(FormSubmitRequestHandler requestContext, ServletContext servletContext,
                                  HttpServletRequest httpServletRequest, InputStream inputStream) throws IOException {

        ProducerRegistry producerRegistry = ProducerRegistry.getInstance(servletContext);
        int maxReadBytes = producerRegistry.getUploadReadLimit();

        if(producerRegistry.isSendUploadAsSeveralParts()) {

            String bp;

            try {
                String contentTypeValue = httpServletRequest.getContentType();
                // The multipart boundary comes from the request's Content-Type parameter. A parse
                // failure is rethrown as an IOException that keeps the original as its cause.
                ContentType contentType = new ContentType(contentTypeValue);
                bp = contentType.getParameter("boundary");
            } catch (ParseException pe) {
                DEBUG.out(pe);
                IOException ioe = new IOException(pe.getMessage());
                ioe.initCause(pe);
                throw ioe;
            }

            BufferingParser mimeParser = new BufferingParser(inputStream, bp);

            try {
                // Plain form fields become form parameters on the context rather than upload data.
                List<ParameterPart> parameters = mimeParser.getParameters();
                for (ParameterPart parameter : parameters)
                    requestContext.addFormParameter(parameter.getName(), parameter.getValue());

                List<BinaryPart> files = mimeParser.getFiles();
                for (BinaryPart file : files) {
                    InputStream in = file.getInputStream();
                    if (in != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // The byte count restarts for each file, so the read limit applies to each
                        // file separately, not to the whole body.
                        int count = 0;
                        try {
                            int c;

                            while ((c = in.read()) != -1) {
                                if ( count > maxReadBytes)  throw new IOException(
                                        ConsumerExceptionTextFormatter.getInstance().uploadedDataSizeExceeded( maxReadBytes));
                                out.write(c);
                                count++;
                            }
                        }
                        finally {
                            // The part's stream is closed even when the size limit throws.
                            in.close();
                        }

                        byte [] data = out.toByteArray();
                        String dataContentType = file.getContentType();

                        // Only files with a non-null stream get an upload context; others are
                        // skipped silently.
                        IUploadContext uploadContext = requestContext.addUploadContext();
                        uploadContext.setMimeType(dataContentType);
                        uploadContext.setUploadData(data);
                        // The part's own headers go with the data as MIME attributes.
                        uploadContext.setMimeAttributes(file.getHeaders());
                    }
                }
            } catch (MessageException me) {
                DEBUG.out(me);
                // Parser errors are turned into IOException, keeping the cause, so the method
                // declares only IOException.
                IOException ioe = new IOException(me.getMessage());
                ioe.initCause(me);
                throw ioe;
            }
        } else {
            // Single-part mode buffers the whole request body, boundaries included, as one upload.
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            try {
                int c;
                int count = 0;
                while ((c = inputStream.read()) != -1) {
                    // The check comes before each write: with a limit of 4, four bytes are kept
                    // and reading a fifth throws.
                    if ( count >= maxReadBytes)  throw new IOException(
                            ConsumerExceptionTextFormatter.getInstance().uploadedDataSizeExceeded( maxReadBytes));
                    out.write(c);
                    count++;
                }
            }
            finally {
                // This closes whichever stream was chosen by the caller, which may be the servlet
                // request's own input stream.
                inputStream.close();
            }

            byte [] data = out.toByteArray();

            IUploadContext uploadContext = requestContext.addUploadContext();
            // The MIME type is the request's full Content-Type, so a multipart boundary parameter
            // stays with the data.
            uploadContext.setMimeType(httpServletRequest.getContentType());
            uploadContext.setUploadData(data);
        }
    }

    protected boolean canUpdateMessage() {
        return true;
    }
}
