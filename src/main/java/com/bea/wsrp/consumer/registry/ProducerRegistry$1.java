/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bea.wsrp.consumer.registry;

class ProducerRegistry$1 {
}
