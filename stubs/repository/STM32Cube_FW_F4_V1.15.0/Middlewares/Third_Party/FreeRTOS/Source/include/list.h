/* list.h: FreeRTOS header of the example firmware package V1.15.0 */
