/* list.h: FreeRTOS header of the example firmware package V1.16.0 */
