/* list.c: FreeRTOS source of the example firmware package V1.16.0 */
