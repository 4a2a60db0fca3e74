package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.nf.UIControlData;
import com.bea.netuix.servlets.controls.window.AbstractButtonPresentationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Sorts titlebar buttons based on the configured button order. When no
 * order is configured, the button list is left unchanged.
 * 
 * <p>
 * A special value of button name is:
 * 
 * <ol>
 * <li>wlp-otherbuttons: when it is the first configured name, all buttons
 * not mentioned in the order are placed before the ordered buttons;
 * otherwise they are placed after them.</li>
 * </ol>
 */
public class TitlebarButtonOrder extends UIControlData
{
   public TitlebarButtonOrder() {}
   
   
   /**
    * Initializes the titlebar button order data object by storing the 
    * buttons to be sorted.
    * 
    *  @see com.bea.netuix.nf.UIControlData#init()
    */
   public void init()
   {
      // Runs only once. If names were already set through setChildButtonNames, the children are
      // not read.
      if(childButtonNames == null){
         childButtonNames = new String[getChildCount()];
         
         Iterator<UIControlData> it = getChildrenIterator();
         int i = 0;
         while(it.hasNext())
         {
            // Every child must be a NamedButton; any other type throws ClassCastException.
            NamedButton button = (NamedButton)it.next();
            childButtonNames[i] = button.getName();
            i++;
         }
      }
   }

   
   /**
    * Returns the button names string array.
    * 
    * @return the button names string array
    */
   public String[] getChildButtonNames()
   {
      return this.childButtonNames;
   }
   
   
   /**
    * Sets the button names string array.
    * 
    * @param childButtonNames the button names string array
    */
   public void setChildButtonNames(String[] childButtonNames)
   {
      this.childButtonNames = childButtonNames;
   }

   
   /**
    * Sorts the button list in accordance with the configured order. If no
    * order is configured, then no sorting will take place.
    * 
    * @param buttonList the button list to sort
    */
   public List<AbstractButtonPresentationContext> sort(List<AbstractButtonPresentationContext> buttonList)
   {
      //return if no order is provisioned
      if(childButtonNames == null || childButtonNames.length == 0){
         // Returns the caller's own list. Otherwise a new list is built and the input list is left
         // untouched.
         return buttonList;
      }
      
      List<AbstractButtonPresentationContext> otherButtons = new ArrayList<AbstractButtonPresentationContext>();
      List<AbstractButtonPresentationContext> sortButtons = new ArrayList<AbstractButtonPresentationContext>();
      
      //separate configured buttons from others
      for(AbstractButtonPresentationContext button: buttonList){
         String buttonName = button.getName();
         // Matching ignores case. If a name appears twice in the order, only its first position
         // counts.
         int idx = findIndex(childButtonNames, buttonName);
         if(idx != -1)
         {
            sortButtons.add(button);
         }
         else
         {
            otherButtons.add(button);
         }
      }
      
      //sort the configured buttons
      Collections.sort(sortButtons, new ButtonOrderComparator(childButtonNames));

      // if wlp-otherbuttons is configured first then
      // merge sorted buttons after the other buttons
      // otherwise, merge them ahead of the other buttons
      if(childButtonNames[0].equalsIgnoreCase("wlp-otherbuttons"))
      {
         otherButtons.addAll(sortButtons);
         return otherButtons;
      }
      sortButtons.addAll(otherButtons);
      return sortButtons;
   }
   
   
   /**
    * Raw Comparator. The casts in compare() assume every element is an
    * AbstractButtonPresentationContext.
    */
   private static class ButtonOrderComparator implements Comparator{
      String[] buttonNames;
      
      public ButtonOrderComparator(String[] buttonNames){
         this.buttonNames = buttonNames;
      }
      
      public int compare(Object o1, Object o2)
      {
         String name1 = ((AbstractButtonPresentationContext)o1).getName();
         String name2 = ((AbstractButtonPresentationContext)o2).getName();
         
         int idx1 = findIndex(buttonNames, name1);
         int idx2 = findIndex(buttonNames, name2);
         if(idx1 < idx2)
         {
            return -1;
         }
         else if(idx1 == idx2)
         {
            return 0;
         }
         return 1;
      }
   }
   
   
   /*
    * Gets the index of the item in the list of items, ignoring case.
    */
   private static int findIndex(String[] names, String name)
   {
      // A null entry in names throws NullPointerException. A null name simply never matches and
      // gives -1.
      for( int i=0; i<names.length; i++ )
      {
         if(names[i].equalsIgnoreCase(name))
         {
            return i;
         }
      }
      
      //return -1 if not found
      return -1;
   }
   
   
   /**
    * Null until init() or setChildButtonNames; sort() treats null or empty as "no order".
    */
   private String[] childButtonNames;
}
