/* stm32f4xx_hal_uart.c: uart driver of the example firmware package V1.15.0 */
#include "stm32f4xx_hal_uart.h"
