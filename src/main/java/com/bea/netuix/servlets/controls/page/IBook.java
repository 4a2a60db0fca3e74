package com.bea.netuix.servlets.controls.page;

import com.bea.netuix.servlets.controls.window.IWindow;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * An IBook interface defines common properties for book-like components.
 */
public interface IBook
    extends IPage
{
    /**
     * Returns the first page in this book that should be displayed to the 
     * current user.
     * @return the first page or null if there is no page that should be displayed.
     */
    IPage getFirstDisplayedPage();
    
    /**
     * This will return the total number of pages in this book<br>
     * @return the number pages
     */
    int getPageCount();

    /**
     * Determines if this book is contained by another book.
     * @return true if this book is contained by another book
     */
    boolean isContained();
    
    /**
     * Determines if this book is placed in a desktop. 
     * @return true if the book is placed in a desktop.
     */
    boolean isDesktopBook();

    /**
     * Returns true is this book was rendered as a Like Page.
     * @return true if this book was rendered as a Like Page
     */
    boolean isLikePage();

    /**
     * Gets the corresponding IPage for an instanceId contained by this book, or null.
     * @param instanceId
     *            instanceId of IPage
     * @return The corresponding IPage for instanceId, or null if there is no matching IPage in this book.
     */
    IPage getPageByInstanceId(String instanceId);
    
    /**
     * Returns the corresponding page for uniqueId contained by this book.
     * @param uniqueId
     *            uniqueId of page
     * @return The corresponding page for uniqueId, or null if the page is not found.
     */
    IPage getPageByUnqiueId(String uniqueId);

    /**
     * Returns this book's default page.
     * @return the default page
     */
    String getDefaultPage();
    
    /**
     * Returns the corresponding IPage for definitionLabel contained by this book, or null.
     * @param definitionLabel
     *            definition label
     * @return The corresponding IPage for definitionLabel, or null
     *         if there is no matching IPage in this book.
     */
    IPage getPageByDefinitionLabel(String definitionLabel);
    
    /**
     * Returns a List of PageBackingContexts (ImmutableObjects) of pages
     * for which request is authorized.
     * 
     * @param request incoming HttpServletRequest
     * @return list of pages for which request is authorized
     */
    List<PageBackingContext> getEntitledPageBackingContexts(HttpServletRequest request);
    
    /**
     * Returns a List of PageBackingContexts (ImmutableObjects) of pages
     * contained within this book.
     * <p>
     * This method does not filter pages for authorization, it returns all
     * pages associated with this book.
     * Use <code>getEntitledPageBackingContexts()</code> to return only
     * authorized pages.
     * 
     * @param request incoming HttpServletRequest
     * @return list all pages in this book
     */
    List<PageBackingContext> getPageBackingContexts(HttpServletRequest request);
    
    /**
     * This method mimics {@link IWindow} method of the same name.
     * @see IWindow#getContainerParent()
     * @return the container parent
     */
    IWindow getContainerParent();
    
    
}
